/*
 * Keeps the ordered list of selected elements, which select replaces or extends according to the
 * multi-select flag (off by default).
 */
package com.galtefen.vdoc.sdk.ui.designer.base;

import com.galtefen.vdoc.sdk.interfaces.ui.designer.ISelectionSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The elements selected on a diagram: one, or several in multiple selection.
 */
public class SelectionManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ISelectionSupport> selection = new ArrayList<ISelectionSupport>();

	private boolean multiSelect;

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/**
	 * Outside multi-select the list is emptied first, so only this element stays selected; the
	 * contains check keeps duplicates out.
	 */
	public void select(ISelectionSupport element) {
		if (!multiSelect) {
			selection.clear();
		}
		if (!selection.contains(element)) {
			selection.add(element);
		}
	}

	public void unselect(ISelectionSupport element) {
		selection.remove(element);
	}

	/**
	 * Returns the live list, so changes made by callers alter the selection.
	 */
	public Collection<ISelectionSupport> getSelection() {
		return selection;
	}
}
