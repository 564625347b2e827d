// Stand-in for the UI framework's free layout of a container (children side by side)
package com.galtefen.vdp.ui.framework.foundation.layouts;

import java.io.Serializable;

public class FreeLayout implements Serializable {

	private static final long serialVersionUID = 1L;
}
