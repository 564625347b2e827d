/*
 * A mutable, serializable width and height pair; both are zero until set, and neither is
 * range-checked.
 */
package com.galtefen.vdoc.sdk.structs;

import java.io.Serializable;

/** the size of an element of a diagram */
public class Dimension implements Serializable {

	private static final long serialVersionUID = 1L;

	private int width;

	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
