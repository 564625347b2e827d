// Stand-in for a field group of the view query model
package com.galtefen.vdp.views.query;

import java.io.Serializable;

public class Fieldgroup implements Serializable {

	private static final long serialVersionUID = 1L;
}
