/*
 * Common part of a screen controller. Subclasses find widgets by property name or by block and
 * control. The methods here read and set the widgets' mandatory, hidden, editable and event flags,
 * run buttons, and show alerts, confirms and popups through the root navigator. Single-name reads
 * use the default widget, while the isAll methods require every widget of a block and control to
 * match. Tab indexes and access keys are kept in maps of this controller.
 */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.document.fields.IFieldControl;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.AlertBoxListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * What the controllers of a screen share: its buttons, the flags of its widgets by property name, and its boxes.
 */
public abstract class BaseResourceController implements IResourceController, Serializable {

	private static final long serialVersionUID = 1L;

	protected final IModule module;

	/**
	 * Tab indexes by name; a name never set reads as 0.
	 */
	private final Map<String, Integer> tabIndexes = new HashMap<String, Integer>();

	/**
	 * Access keys by name; a name never set reads as null.
	 */
	private final Map<String, String> accessKeys = new HashMap<String, String>();

	protected BaseResourceController(IModule module) {
		this.module = module;
	}

	/**
	 * The setters iterate the result without a null check.
	 */
	public abstract Collection<Widget> getWidgets(String name);

	public abstract Collection<Widget> getWidgets(String block, String name);

	public CtlButton getButton(String action, int container) {
		// Any container other than TOP_CONTAINER selects the bottom button.
		return container == TOP_CONTAINER ? getTopButton(action) : getBottomButton(action);
	}

	public void execute(CtlButton button) {
		// Runs the button's listeners by firing an action event on it with id 1.
		button.fireActionEvent(new ActionEvent(button, 1));
	}

	public boolean isMandatory(String name) {
		Widget widget = getDefaultWidget(name);
		// A widget that is missing or not an input widget counts as not mandatory.
		return widget instanceof CtlInputWidget && ((CtlInputWidget) widget).isMandatory();
	}

	public boolean isAllMandatory(String block, String control) {
		// allMatch is true on an empty collection, so a block and control with no widgets reads as
		// all mandatory. The same holds for isAllHidden and isAllEditable.
		return getWidgets(block, control).stream().allMatch(widget -> widget instanceof CtlInputWidget && ((CtlInputWidget) widget).isMandatory());
	}

	public void setHidden(String name, boolean value) {
		getWidgets(name).forEach(widget -> widget.setHidden(value));
	}

	public void setHidden(String block, String control, boolean value) {
		getWidgets(block, control).forEach(widget -> widget.setHidden(value));
	}

	public boolean isHidden(String name) {
		Widget widget = getDefaultWidget(name);
		// A missing default widget reads as not hidden.
		return widget != null && widget.isHidden();
	}

	public boolean isAllHidden(String block, String control) {
		return getWidgets(block, control).stream().allMatch(Widget::isHidden);
	}

	public void setEditable(String name, boolean value) {
		setEditable(getWidgets(name), value);
	}

	public void setEditable(String block, String control, boolean value) {
		setEditable(getWidgets(block, control), value);
	}

	/**
	 * Only CtlInputWidget and BaseInputComponent widgets change; other widgets are skipped.
	 */
	private static void setEditable(Collection<Widget> widgets, boolean value) {
		for (Widget widget : widgets) {
			if (widget instanceof CtlInputWidget) {
				((CtlInputWidget) widget).setEditable(value);
			} else if (widget instanceof BaseInputComponent) {
				((BaseInputComponent) widget).setEditable(value);
			}
		}
	}

	public boolean isEditable(String name) {
		Widget widget = getDefaultWidget(name);
		// Only a CtlInputWidget can read as editable; any other widget gives false.
		return widget instanceof CtlInputWidget && ((CtlInputWidget) widget).isEditable();
	}

	public boolean isAllEditable(String block, String control) {
		return getWidgets(block, control).stream().allMatch(widget -> widget instanceof CtlInputWidget && ((CtlInputWidget) widget).isEditable());
	}

	public void setThrowEvents(String name, boolean value) {
		setThrowEvents(getWidgets(name), value);
	}

	public void setThrowEvents(String block, String control, boolean value) {
		setThrowEvents(getWidgets(block, control), value);
	}

	private static void setThrowEvents(Collection<Widget> widgets, boolean value) {
		for (Widget widget : widgets) {
			// The event flag lives on the field behind a control, and only CoreField fields carry
			// it; other widgets are left as they are.
			if (widget instanceof IFieldControl && ((IFieldControl) widget).getField() instanceof CoreField) {
				((CoreField) ((IFieldControl) widget).getField()).setThrowEvents(value);
			}
		}
	}

	public void inform(String message, String title) {
		// Shown as one alert with the title in front, as in "Save: Done" for title Save and
		// message Done. Without a title, only the message shows.
		alert(title == null ? message : title + ": " + message);
	}

	public void inform(String name, String message, String title) {
		Widget widget = getDefaultWidget(name);
		// The message goes to the named widget itself and the title is not used. A widget of
		// another type gets nothing.
		if (widget instanceof CtlInputWidget) {
			((CtlInputWidget) widget).inform(message);
		} else if (widget instanceof BaseInputComponent) {
			((BaseInputComponent) widget).inform(message);
		}
	}

	public int getTabIndex(String name) {
		return tabIndexes.getOrDefault(name, 0);
	}

	public void setTabIndex(String type, int index) {
		tabIndexes.put(type, index);
	}

	public String getAccessKey(String name) {
		return accessKeys.get(name);
	}

	public void setAccessKey(String type, String key) {
		accessKeys.put(type, key);
	}

	/**
	 * Boxes and popups go to the root of the current navigator.
	 */
	public void alert(String message) {
		Navigator.getNavigator().getRootNavigator().showAlertBox(message);
	}

	public void alert(String message, AlertBoxListener listener) {
		Navigator.getNavigator().getRootNavigator().showAlertBox(message, listener);
	}

	public void confirm(String message, ConfirmBoxListener listener) {
		Navigator.getNavigator().getRootNavigator().showConfirmBox(message, listener);
	}

	public void popup(String page) {
		Navigator.getNavigator().getRootNavigator().showPopup(page);
	}

	public void popup(String page, String title) {
		popup(page);
	}
}
