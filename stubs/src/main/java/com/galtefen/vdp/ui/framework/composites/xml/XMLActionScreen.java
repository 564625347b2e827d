// Stand-in for the UI framework's action screens a document opens (activity/transition, document/abort, remind,
// delegate, cancelDelegation, refuseDelegation, information_mail/create): a comment (and the delegate's login), OK runs the action
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.managers.WorkflowManagerLocal;

public class XMLActionScreen extends CtlAbstractNavigation {

	private static final long serialVersionUID = 1L;

	private final CtlInputWidget comment = new CtlInputWidget();

	private final CtlInputWidget delegate = new CtlInputWidget();

	private final Container content = new Container(new FreeLayout());

	public XMLActionScreen(NavigateContext context) {
		this.context = context;
		comment.setName("comment");
		delegate.setName("delegate");
		CtlButton ok = new CtlButton("ok", new CtlText("LG_OK"));
		ok.addActionListener(event -> run());
		CtlButton cancel = new CtlButton("cancel", new CtlText("LG_CANCEL"));
		cancel.addActionListener(event -> getNavigator().popScreen());
		if ("delegate".equals(context.getMethodName())) {
			content.add(delegate);
		}
		content.add(comment);
		content.add(ok);
		content.add(cancel);
	}

	/** the inputs and buttons of the screen */
	public Container getContent() {
		return content;
	}

	/** the action in the engine, the document's after hook, then the document closes (a delegate who is no user: the screen stays) */
	private void run() {
		CtlAbstractDocument document = (CtlAbstractDocument) context.getParameterObject("abstractDocument");
		CoreDocument core = document.getDocument();
		WorkflowManagerLocal engine = VDPManagers.getWorkflowManager();
		String login = getRootNavigator().getLoggedOnUser().getLogin();
		String text = (String) comment.getValue();
		TaskInstance taskInstance = VDPManagers.getActivityManager().getTaskInstance(context.getParameterObject("activity"));
		switch (context.getClassName() + "/" + context.getMethodName()) {
		case "activity/transition":
			engine.end(taskInstance, (Action) VDPManagers.getGraphManager().getTransitionInlet(context.getParameterObject("transition")), login, null, text);
			core.fireExtensionOnAfterSubmit((IStorageKey) context.getParameterObject("transition"), true);
			break;
		case "document/abort":
			engine.abort(core.getWorkflowInstance(), login, text);
			break;
		case "document/delegate":
			if (VDocManagers.getDirectoryManager().getUserByLogin((String) delegate.getValue()) == null) {
				getRootNavigator().showAlertBox(getStaticString("LG_UNKNOWN_USER", String.valueOf(delegate.getValue())));
				return;
			}
			engine.delegate(taskInstance, login, (String) delegate.getValue(), text);
			if ("1".equals(context.getParameterObject("delegateTaskOnly"))) {
				core.fireExtensionOnAfterDelegateTaskOnly();
			} else {
				core.fireExtensionOnAfterDelegate();
			}
			break;
		case "document/cancelDelegation":
			taskInstance.getDelegations().entrySet().stream().filter(entry -> entry.getValue().equals(login)).findFirst()
					.ifPresent(entry -> engine.revokeDelegation(taskInstance, entry.getKey(), login, text));
			core.fireExtensionOnAfterCancelDelegation();
			break;
		case "document/refuseDelegation":
			engine.revokeDelegation(taskInstance, login, login, text);
			core.fireExtensionOnAfterRefuseDelegation();
			break;
		case "information_mail/create":
			engine.remind(core.getWorkflowInstance(), login, "information", text);
			core.fireExtensionOnAfterSendInformation();
			break;
		default:
			engine.remind(core.getWorkflowInstance(), login, "remind", text);
		}
		document.close();
	}

	public IWritable render() throws RenderException {
		return new TemplateToken("<div class=\"dialog\"><h1>" + html(context.getClassName() + "/" + context.getMethodName()) + "</h1>" + content.toHtml() + "</div>");
	}
}
