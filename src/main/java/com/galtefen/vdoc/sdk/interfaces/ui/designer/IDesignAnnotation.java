/*
 * Declares a diagram note. Its label, content, colour, position and its print and visibility flags
 * are written through setters, and only its size can be read back.
 */
package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import com.galtefen.vdoc.sdk.structs.Dimension;
import com.galtefen.vdoc.sdk.structs.Point;

/** a note on the diagram */
public interface IDesignAnnotation extends IDesignElement {

	void setLabel(String label);

	void setContent(String content);

	void setPrintable(boolean printable);

	void setVisible(boolean visible);

	void setColor(String color);

	void setPoint(Point point);

	Dimension getDimension();
}
