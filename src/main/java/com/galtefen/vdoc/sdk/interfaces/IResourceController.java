/*
 * Declares the operations a controller for a resource page exposes beyond IController. These cover
 * looking up and running action buttons in two button containers, and setting per-control state
 * flags addressed by a single name or by a block and control pair. They also cover showing
 * messages, alerts, confirmations and popups, and toggling page sections, standard buttons, titles
 * and HTML content.
 */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdp.ui.framework.components.listeners.AlertBoxListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;

public interface IResourceController extends IController
{
	/**
	 * These two constants are the values meant for the int container parameter of getButton and
	 * getButtonContainer; getTopButton and getBottomButton name each container directly.
	 */
	public static final int TOP_CONTAINER = 1;
	public static final int BOTTOM_CONTAINER = 2;
	
	public CtlButton getTopButton(String action);
	public CtlButton getBottomButton(String action);
	public CtlButton getButton(String action, int container);
	public NamedContainer getButtonContainer(int container);
	public void execute(CtlButton button);
	
	
	/**
	 * Each flag below has two setters, one keyed by a name and one by block plus control, while
	 * its isAll query takes only block plus control.
	 */
	public void setMandatory(String name, boolean value);
	public void setMandatory(String block, String control, boolean value);
	public boolean isMandatory(String name);
	public boolean isAllMandatory(String block, String control);
	
	public void setHidden(String name, boolean value);
	public void setHidden(String block, String control, boolean value);
	public boolean isHidden(String name);
	public boolean isAllHidden(String block, String control);
	
	public void setEditable(String name, boolean value);
	public void setEditable(String block, String control, boolean value);
	public boolean isEditable(String name);
	public boolean isAllEditable(String block, String control);
	
	/**
	 * Unlike the flags above, event throwing declares setters but no query method.
	 */
	public void setThrowEvents(String name, boolean value);
	public void setThrowEvents(String block, String control, boolean value);
	
	
	public void inform(String message, String title);
	public void inform(String name, String message, String title);
	
	public int getTabIndex(String name);
	public void setTabIndex(String type, int index);
	
	public String getAccessKey(String name);
	public void setAccessKey(String type, String key);
	
	public Widget getDefaultWidget(String name);
	
	public void showHeaderBlock(String name, boolean value);
	public void showBodyBlock(String name, boolean value);

	public void showHeaderSection(boolean value);
	public void showHistorySection(boolean value);
	
	public void setDocumentTitle(String title);
	public void setDocumentInformation(String information);

	public void showHelpButton(boolean value);
	public void showPrintButton(boolean value);
	public void showBackToParentButton(boolean value);
	
	public void alert(String message);	
	/**
	 * The listener overloads take framework listener types for the caller's response; confirm
	 * exists only in the listener form.
	 */
	public void alert(String message, AlertBoxListener listener);
	public void confirm(String message, ConfirmBoxListener listener);

	public void popup(String page);
	public void popup(String page, String title);
	
	public void setHtml(String body, String html);
}
