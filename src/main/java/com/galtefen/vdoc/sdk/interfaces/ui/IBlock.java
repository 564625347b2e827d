/*
 * A widget that contains other widgets, reachable directly, recursively, by type or as the first
 * editable one.
 */
package com.galtefen.vdoc.sdk.interfaces.ui;

import java.util.List;

public interface IBlock extends IWidget {

	List<IWidget> getChildren();

	List<IWidget> getChildrenRecursively();

	List<IWidget> getChildrenRecursively(Class<?> type);

	IWidget getFirstEditableWidgetRecursively();
}
