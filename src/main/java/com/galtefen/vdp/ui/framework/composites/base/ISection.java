/*
 * A named form section that holds field elements and label-and-widget entries, and remembers
 * through isLoaded and setLoaded whether its fields are loaded.
 */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

import java.util.List;

import org.w3c.dom.Element;

public interface ISection {

	String getName();

	boolean isLoaded();

	void setLoaded(boolean loaded);

	void addEntry(String name, CtlText label, Widget widget);

	void setContent(Widget widget);

	Element getField();

	List<Element> getFields();
}
