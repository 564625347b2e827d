/*
 * A widget known by its name that can be hidden or shown.
 */
package com.galtefen.vdp.ui.framework.widgets;

public interface INamedWidget {

	String getName();

	void setHidden(boolean hidden);
}
