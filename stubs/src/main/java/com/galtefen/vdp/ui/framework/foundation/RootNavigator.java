// Stand-in for the UI framework's RootNavigator: the navigator of the HTTP session, with its user, alert and confirm boxes
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.document.fields.base.BaseWorkflowField;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdoc.sdk.modules.IBaseSiteModule;
import com.galtefen.vdoc.security.classes.SecurityContext;
import com.galtefen.vdp.ui.core.document.fields.SingleFileField;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.AlertBoxListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheetPage;
import com.galtefen.vdp.ui.framework.composites.xml.XMLActionScreen;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction;
import com.galtefen.vdp.ui.framework.widgets.CtlDialogBox;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RootNavigator extends Navigator {

	private static final long serialVersionUID = 1L;

	public enum ScriptOrder {
		FIRST, SECOND, THIRD, FOURTH, FIFTH
	}

	protected final List<String> alerts = new ArrayList<String>();

	protected AlertBoxListener pendingBox;

	protected String backURL;

	protected String popup;

	public RootNavigator() {
		this.rootNavigator = this;
	}

	@Override
	public User getLoggedOnUser() {
		return (User) loggedOnUser;
	}

	public IContext getContext() {
		return new SecurityContext(loggedOnUser);
	}

	/** the context of the logged-on user asking for the permission flag */
	public IContext getContext(int flag) {
		return new SecurityContext(loggedOnUser, flag);
	}

	public RootNavigator getTopNavigator() {
		return this;
	}

	public Constants.ContainerFamily getContainerFamily() {
		return Constants.ContainerFamily.DEFAULT;
	}

	public IBaseSiteModule getSiteModule() {
		return null;
	}

	public String getBackURL() {
		return backURL;
	}

	public void setBackURL(String backURL) {
		this.backURL = backURL;
	}

	public void showAlertBox(String message) {
		alerts.add(message);
	}

	/** the box waits for its answer (answerBox) */
	public void showAlertBox(String message, AlertBoxListener listener) {
		alerts.add(message);
		pendingBox = listener;
	}

	public void showConfirmBox(String message, ConfirmBoxListener listener) {
		alerts.add(message);
		pendingBox = listener;
	}

	/** whether a confirm box waits for its answer */
	public boolean isConfirmShown() {
		return pendingBox instanceof ConfirmBoxListener;
	}

	public void answerBox(boolean ok) {
		AlertBoxListener box = pendingBox;
		pendingBox = null;
		if (box == null) {
			return;
		}
		if (ok) {
			box.onOk(new ActionEvent(this, 1));
		} else if (box instanceof ConfirmBoxListener) {
			((ConfirmBoxListener) box).onCancel(new ActionEvent(this, 0));
		}
	}

	/** the messages shown since the last call, then forgotten */
	public List<String> takeAlerts() {
		List<String> shown = new ArrayList<String>(alerts);
		alerts.clear();
		return shown;
	}

	/**
	 * The messages a post hands the current screen: the values of its named inputs (a custom field gets those posted under its id,
	 * or none when a button is clicked; a file field takes the files its widget received), a click on the button "click"
	 * names, the answer "confirm" (ok or cancel) to the box shown, the timer of "timer" seconds.
	 */
	public void post(Map<String, String[]> parameters) {
		List<Widget> widgets = widgets(getCurrentScreen());
		for (Widget widget : widgets) {
			String[] value = parameters.get(widget.getName());
			if (value != null && widget instanceof CtlInputWidget && ((CtlInputWidget) widget).isEditable() && !widget.isHidden()) {
				((CtlInputWidget) widget).setValue(value[0]);
			} else if (widget instanceof BaseWorkflowField && ((BaseWorkflowField) widget).isEditable() && !widget.isHidden()) {
				if (parameters.containsKey(widget.getId())) {
					((BaseWorkflowField) widget).handleParams(this, parameters.get(widget.getId()));
				} else if (parameters.containsKey("click")) {
					((BaseWorkflowField) widget).handleNoParams(this);
				}
			} else if (widget instanceof SingleFileField && parameters.containsKey("click")) {
				((SingleFileField) widget).takeFiles();
			}
		}
		if (parameters.containsKey("click")) {
			widgets.stream().filter(widget -> widget instanceof CtlAbstractAction && !widget.isHidden() && parameters.get("click")[0].equals(widget.getName()))
					.findFirst().ifPresent(widget -> ((CtlAbstractAction) widget).fireActionEvent(new ActionEvent(widget, 1)));
		}
		if (parameters.containsKey("confirm")) {
			answerBox("ok".equals(parameters.get("confirm")[0]));
		}
		if (parameters.containsKey("timer")) {
			fireTimers(Long.parseLong(parameters.get("timer")[0]));
		}
	}

	/** the buttons and inputs of a screen: a document's button bars and field widgets, an action screen's content */
	private static List<Widget> widgets(IScreen screen) {
		List<Widget> widgets = new ArrayList<Widget>();
		if (screen instanceof CtlAbstractDocument) {
			CtlAbstractDocument document = (CtlAbstractDocument) screen;
			addWidgets(widgets, document.getTopButtonsContainer());
			addWidgets(widgets, document.getBottomButtonsContainer());
			for (AbstractField field : document.getDocument().getFields()) {
				widgets.addAll(field.getWidgets());
			}
		} else if (screen instanceof XMLActionScreen) {
			addWidgets(widgets, ((XMLActionScreen) screen).getContent());
		} else if (screen instanceof CtlAbstractSheet) {
			addWidgets(widgets, ((CtlAbstractSheet) screen).getButtonsContainer());
			for (CtlAbstractSheetPage page : ((CtlAbstractSheet) screen).getPages()) {
				addWidgets(widgets, page);
			}
		}
		return widgets;
	}

	/** the inputs of a shown section and of the sections within */
	private static void addWidgets(List<Widget> widgets, CtlSection section) {
		if (section.isHidden()) {
			return;
		}
		for (Widget widget : section.getWidgets()) {
			if (widget instanceof CtlSection) {
				addWidgets(widgets, (CtlSection) widget);
			} else {
				widgets.add(widget);
			}
		}
	}

	private static void addWidgets(List<Widget> widgets, Container container) {
		for (IWidget widget : container.getWidgets()) {
			if (widget instanceof Container) {
				addWidgets(widgets, (Container) widget);
			} else if (widget instanceof Widget) {
				widgets.add((Widget) widget);
			}
		}
	}

	public void showPopup(String url) {
		this.popup = url;
	}

	public void addRenderScriptAfterLoad(String script) {
		addRenderOnceScript(script);
	}

	/** the box is shown as an alert of its title and message; its buttons wait for their click */
	public CtlDialogBox showDialogBox(String title, String message, CtlDialogBox.Style style) {
		alerts.add(title + ": " + message);
		return new CtlDialogBox(title, message, style);
	}

	public void addRenderScriptOnLoad(String script) {
		addRenderOnceScript(script);
	}

	public void addRenderScriptOnLoad(String script, ScriptOrder order) {
		addRenderOnceScript(script);
	}
}
