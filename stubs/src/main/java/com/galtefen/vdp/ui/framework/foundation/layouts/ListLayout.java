// Stand-in for the UI framework's list layout of a container (children one under the other)
package com.galtefen.vdp.ui.framework.foundation.layouts;

public class ListLayout extends FreeLayout {

	private static final long serialVersionUID = 1L;
}
