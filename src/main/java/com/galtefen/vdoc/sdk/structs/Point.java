/*
 * A serializable position held as two final int coordinates; with no equals override, two points
 * compare by identity.
 */
package com.galtefen.vdoc.sdk.structs;

import java.io.Serializable;

/** a position on a diagram */
public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int x;

	private final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
