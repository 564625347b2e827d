// Stand-in for the UI framework's action widget: a button or link with its click listeners
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

import java.util.ArrayList;
import java.util.List;

public abstract class CtlAbstractAction extends Widget {

	private static final long serialVersionUID = 1L;

	protected final List<ActionListener> actionListeners = new ArrayList<ActionListener>();

	public CtlAbstractAction(String name) {
		super(name);
	}

	public void addActionListener(ActionListener listener) {
		actionListeners.add(listener);
	}

	public void fireActionEvent(ActionEvent event) {
		for (ActionListener listener : new ArrayList<ActionListener>(actionListeners)) {
			listener.onClick(event);
		}
	}

	public String getLabel() {
		return name;
	}

	/** a button posting its name: the navigation fires its listeners */
	public IWritable render() throws RenderException {
		if (getNavigator() != null) {
			getNavigator().registerWidget(this);
		}
		return new TemplateToken("<button type=\"submit\" name=\"click\" value=\"" + html(name) + "\">" + html(getLabel()) + "</button>");
	}
}
