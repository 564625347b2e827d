/*
 * Loads a workflow instance into an editable, read-only or blocked document screen, then renders
 * it and handles save, close, print and workflow actions for it. form_onLoad works out which
 * actions the logged-on user may take, sets eMode, takes property locks and fills three button
 * lists. It then copies those lists into the top and bottom containers and builds the header,
 * history, activity and body sections. render later assembles these into a mobile, block or table
 * writer. Button listeners share docController, provider, writableProperties and the lock date,
 * and almost every action calls form_onSave before navigating. form_onLoad dereferences
 * docController and provider, which this class never assigns, so both must be set before it runs.
 */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.easysite.content.definitions.ComponentDefinition;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.VariableFormulaHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.modules.IBaseSiteModule;
import com.galtefen.vdoc.sdk.modules.IBaseWorkflowModule;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.ActionTaskInstance;
import com.galtefen.vdp.activity.domain.ApplicationTaskInstance;
import com.galtefen.vdp.activity.domain.DecisionTaskInstance;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.exceptions.ExceptionUtils;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.TaskMailForm;
import com.galtefen.vdp.generator.GeneratedClassesHelper;
import com.galtefen.vdp.graph.domain.ActionTask;
import com.galtefen.vdp.graph.domain.DecisionTask;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.localization.interfaces.IDomainLocalizable;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.lock.cache.LockCache;
import com.galtefen.vdp.lock.helper.LockHelper;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.core.document.fields.TreatmentTableField;
import com.galtefen.vdp.ui.core.providers.IProcessDocumentProvider;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.events.Event;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.components.listeners.TimerListener;
import com.galtefen.vdp.ui.framework.composites.IDocumentComposite;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.foundation.layouts.ListLayout;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlImageButton;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlMobileContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlNavigationButton;
import com.galtefen.vdp.ui.framework.widgets.CtlNavigationHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlParagraphView;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts.FormSectionBlock;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.WorkflowTableInputComponent;
import com.galtefen.vdp.ui.framework.writers.CtlDocumentInnerWriter;
import com.galtefen.vdp.ui.framework.writers.CtlDocumentWriter;
import com.galtefen.vdp.ui.framework.writers.CtlHeaderWriter;
import com.galtefen.vdp.ui.framework.writers.IDocumentInnerWriter;
import com.galtefen.vdp.ui.framework.writers.easysite.CtlBlockDocumentInnerWriter;
import com.galtefen.vdp.ui.framework.writers.mobility.CtlMobileDocumentInnerWriter;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Document composite that also acts as a timer listener: once createLock registers it with the
 * navigator, onTimer keeps the property lock alive until unLock or a failed stale-lock check
 * removes it.
 */
public class CtlAbstractDocument extends CtlAbstractNavigation implements TimerListener, IDocumentComposite {

	/**
	 * Added to the document's extension map in form_onLoad whenever the document is readable,
	 * before any generated extension class is added.
	 */
	public static final String DEFAULT_EXTENSION_CLASS = "com.galtefen.vdp.mapping.extensions.DefaultDocumentExtension";

	public static final String PARAM_TABLEFIELD = "tablefield";

	/**
	 * Read by findPrintMode; form_onPrint sets it to true when it navigates to the printable copy
	 * of the document.
	 */
	public static final String PARAM_PRINTMODE = "printmode";

	/**
	 * Carries the current CoreDocument to the print screen, where form_onLoad hands it to
	 * setSourceDocumentToRead so the printed copy shows the values just saved.
	 */
	public static final String PARAM_SRCDOCCONTROLLER = "srcdoccontroller";

	public static final String EVENT_ONDOTRANSITION = "ondotransition";

	public static final String EVENT_ONDOABORT = "ondoabort";

	/**
	 * Name of the client event posted by the print script that render adds; handleAction compares
	 * the first parameter with it and fires evOnBackFromPrint.
	 */
	public static final String EVENT_ONBACKFROMPRINT = "onbackfromprint";

	public static final String EVENT_ONEDITLINE = "oneditline";

	public static final String EVENT_ONCREATELINE = "oncreateline";

	/**
	 * Only the presence of this key matters: form_onLoad then sets the "creationMode" context to
	 * true, whatever value the key holds.
	 */
	public static final String PARAM_CREATIONMODESET = "creationmodeset";

	public static final String PARAM_LINKEXTENSION = "linkextension";

	public static final String HTML_EDIT_HEADER = "HTML_EDIT_HEADER";

	public static final String HTML_PRINT_HEADER = "HTML_PRINT_HEADER";

	public static final String HTML_EDIT_DOCUMENT = "HTML_EDIT_DOCUMENT";

	public static final String HTML_PRINT_DOCUMENT = "HTML_PRINT_DOCUMENT";

	public static final String PARAM_FORCEUPDATE = "forceUpdate";

	public static final String PARAM_DOCUMENTABORTED = "documentAborted";

	/**
	 * An Integer value equal to 0 makes form_onLoad deny writing; a missing key or any other value
	 * leaves write access unchanged.
	 */
	public static final String PARAM_FORMMODE = "formmode";

	/**
	 * Optional Boolean parameter; form_onLoad copies it into showHeader only when the document is
	 * readable, and form_onPrint passes the current toggle on to the print screen.
	 */
	public static final String PARAM_SHOWHEADER = "showheader";

	public static final String PARAM_SHOWHISTORY = "showhistory";

	private static final long serialVersionUID = 1L;

	private static final com.galtefen.vdp.utils.Logger log = com.galtefen.vdp.utils.Logger
			.getLogger(com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument.class);

	/**
	 * Maximum timer delay returned by getTimerMaxDelay, which spaces out onTimer lock refreshes.
	 * It defaults to 60, and the static block below can replace it when the class loads.
	 */
	public static int LOCK_REFRESH = 60;

	static {
		// The override comes from a Turbine resource property. An empty value keeps 60, and a
		// value Integer.parseInt rejects is ignored, so 60 stays in place as well.
		String lockRefresh = org.apache.turbine.services.resources.TurbineResources
				.getString("com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument.lockRefresh");
		if (com.galtefen.vdp.utils.StringUtils.isNotEmpty(lockRefresh)) {
			try {
				LOCK_REFRESH = Integer.parseInt(lockRefresh);
			} catch (Exception e) {
			}
		}
	}

	public final Event evOnInformationMail = new Event(this);

	/**
	 * handleAction fires this when the client reports it is back from printing. In print mode
	 * form_onLoad attaches print_onBackToParent to it, so the print screen closes itself.
	 */
	public final Event evOnBackFromPrint = new Event(this);

	/**
	 * Gates the help action in two places: buildButtonsContainers adds it to the top buttons on
	 * mobile, and render passes it to the writer on other devices.
	 */
	public boolean showHelpButton = true;

	/**
	 * Toggled by history_onClick on non-mobile devices; render adds the history section only while
	 * this is true and a section was built.
	 */
	public boolean showHistory = false;

	public boolean showHeader = false;

	/**
	 * Buttons placed first in the top container, ahead of save and close. Only buildHeaderButton
	 * and buildHistoryButton add to this list, and it is shown even when displayButtons is false.
	 */
	protected ArrayList<CtlButton> preButtons;

	/**
	 * Action buttons such as abort, reminder, delegation and information mail. They are placed in
	 * the top container after save and close, and only while displayButtons is true.
	 */
	protected ArrayList<CtlButton> buttons;

	/**
	 * One button per outgoing transition of the current task, built by buildWorkflowAction and
	 * placed in the bottom container.
	 */
	protected ArrayList<CtlButton> wkButtons;

	/**
	 * Properties this session locks, passed unchanged to every LockCache lock, unlock and refresh
	 * call. It stays null when writing is denied, and form_onLoad resets it to null if another
	 * user already holds a lock on it.
	 */
	protected ArrayList<Property> writableProperties = null;

	/**
	 * Modified date of the resource at the moment the lock was taken. form_onSave refuses to save
	 * and stops the lock timer once the resource's current date differs, which means someone else
	 * saved in between.
	 */
	protected Date lockLastModifiedDate = null;

	/**
	 * When false, buildButtonsContainers leaves out everything except preButtons, and render omits
	 * the print action and the bottom workflow buttons.
	 */
	protected boolean displayButtons = true;

	protected boolean bPrintMode = false;

	/**
	 * Access level decided at the end of form_onLoad. This class only assigns 1, 0 or -1. The
	 * value 2 is tested by buildButtonsContainers and getIUFormMode but never assigned here.
	 */
	protected int eMode = 0;

	/**
	 * Named containers, so hideLocalAction and hideWorkflowAction can find a button by the name it
	 * was built with. The constructor chooses their layout.
	 */
	protected com.galtefen.vdp.ui.framework.runtime.NamedContainer topButtonsContainer = null;

	protected com.galtefen.vdp.ui.framework.runtime.NamedContainer bottomButtonsContainer = null;

	protected CtlButton saveBtn;

	protected CtlButton saveAndCloseBtn;

	protected CtlButton closeBtn;

	protected CtlButton historyButton = null;

	protected CtlButton headerButton = null;

	protected com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction printBtn;

	protected com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction helpBtn;

	protected String pageTitle;

	protected String documentTitle;

	/**
	 * When set through setDocumentTitleContainer, render uses this widget as the document label
	 * instead of the documentTitle string.
	 */
	protected Container documentTitleContainer = null;

	protected String userDisplayName;

	/**
	 * One-shot status message. onSave sets it, and the full-page branch of render shows it in the
	 * footer and then clears it.
	 */
	protected String information;

	protected com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction backToParentBtn;

	/**
	 * Sub-form controllers created by initializeSubForms. The header is built from a header form
	 * by buildHeaderSection and the body from the main form in form_onLoad.
	 */
	protected CustomSubFormController header;

	protected CustomSubFormController body;

	protected CtlSection historySection = null;

	protected CtlSection activitySection = null;

	protected CtlListView historyView = null;

	protected CtlListView activityView = null;

	/**
	 * Screen that was current when a sub-screen such as abort, delegation, remind or transition
	 * was opened. If it is set, close removes that screen rather than popping the top one.
	 */
	protected IScreen parentScreen;

	protected CoreDocument docController;

	/**
	 * Opens the workflow help page in a popup. The URL is built from the request base URL plus the
	 * workflow id and the instance id, so both getWorkflow and getWorkflowInstance must return
	 * non-null here.
	 */
	public ActionListener form_onDynamicDiagramHelpButtonClick = new ActionListener() {

		public void onClick(ActionEvent event) {
			CoreDocument coreDocument = getDocument();
			String previewUrl = getNavigator().getExecutionContext().getRequest().getBaseUrl()
					+ "/studio?class=workflow&method=helponline&object=" + coreDocument.getWorkflow().getId().toString()
					+ "&WorkflowInstanceId=" + coreDocument.getWorkflowInstance().getId().toString()
					+ "&AllowAnonymous=true";
			getRootNavigator().showPopup(previewUrl);
		}
	};

	/**
	 * The clicked widget's param is used as the help id only when it is a String; any other param,
	 * or none, leaves an empty id. The mode is always "modetext".
	 */
	public ActionListener form_onSectionHelpButtonClick = new ActionListener() {

		public void onClick(ActionEvent event) {
			HashMap<String, Serializable> mess = new HashMap<String, Serializable>();
			String helpid = "";
			// The event source must be a Widget, or this cast throws.
			Object param = ((com.galtefen.vdp.ui.framework.foundation.Widget) event.getSource()).getParam();
			if (param != null) {
				if (param instanceof String) {
					helpid = (String) param;
				}
			}
			mess.put("helpmode", "modetext");
			mess.put("helpid", helpid);
			form_onShowHelp(mess);
		}
	};

	protected Form form = null;

	protected String formExtensionClasses = null;

	protected IProcessDocumentProvider provider;

	protected String anchorFullName = null;

	/**
	 * Attached to the alert that form_onLoad shows when reading is denied, so dismissing the
	 * message closes the document.
	 */
	protected com.galtefen.vdp.ui.framework.components.listeners.AlertBoxListener closeDocumentListener = new com.galtefen.vdp.ui.framework.components.listeners.AlertBoxListener() {
		public void onOk(ActionEvent event) {
			CtlAbstractDocument.this.close();
		}
	};

	protected com.galtefen.vdp.ui.framework.components.listeners.EventListener print_onBackToParent = new com.galtefen.vdp.ui.framework.components.listeners.EventListener() {
		public void onEvent(Event event) {
			CtlAbstractDocument.this.close();
		}
	};

	/**
	 * Saves without checking mandatory fields and only sets the status text; the next full-page
	 * render shows it in the footer.
	 */
	protected ActionListener onSave = new ActionListener() {
		public void onClick(ActionEvent event) {
			if (form_onSave(false)) {
				CtlAbstractDocument.this.setInformation(CtlAbstractDocument.this.getStaticString("LG_SAVE_OK"));
			} else {
				CtlAbstractDocument.this.setInformation(CtlAbstractDocument.this.getStaticString("LG_SAVE_IMPOSSIBLE"));
			}
		}
	};

	/**
	 * A confirmation is asked only for an editable document with unsaved changes. OK closes only
	 * when the save succeeds, Cancel closes and discards the changes, and any other case closes at
	 * once.
	 */
	protected ActionListener form_onClose = new ActionListener() {
		public void onClick(ActionEvent event) {
			if (eMode == 1 && docController.isModified()) {
				getNavigator().getRootNavigator().showConfirmBox(getStaticString("LG_SAVE_MODIF"),
						new ConfirmBoxListener() {
							public void onOk(ActionEvent event) {
								if (form_onSave(false)) {
									close();
								}
							}

							public void onCancel(ActionEvent event) {
								close();
							}
						});
			} else {
				close();
			}
		}
	};

	/**
	 * Closes only after a successful save, so a failed validation keeps the document open with its
	 * errors showing.
	 */
	protected ActionListener form_onSaveAndClose = new ActionListener() {
		public void onClick(ActionEvent event) {
			if (form_onSave(false)) {
				close();
			}
		}
	};

	/**
	 * Same confirmation flow as form_onClose, but it ends in doBackToParent instead of close.
	 */
	protected ActionListener form_onBackToParent = new ActionListener() {
		public void onClick(ActionEvent event) {
			if (eMode == 1 && docController.isModified()) {
				getNavigator().getRootNavigator().showConfirmBox(getStaticString("LG_SAVE_MODIF"),
						new ConfirmBoxListener() {
							public void onOk(ActionEvent event) {
								if (form_onSave(false)) {
									doBackToParent();
								}
							}

							public void onCancel(ActionEvent event) {
								doBackToParent();
							}
						});
			} else {
				doBackToParent();
			}
		}
	};

	/**
	 * Saves first, then opens treatment/edit in print mode for the same instance and activity. It
	 * passes along the header and history toggles and docController, so the printed copy matches
	 * what is on screen.
	 */
	protected ActionListener form_onPrint = new ActionListener() {
		public void onClick(ActionEvent event) {
			if (form_onSave(false)) {
				HashMap<String, Serializable> msg = new HashMap<String, Serializable>();
				msg.put(CtlAbstractDocument.PARAM_PRINTMODE, new Boolean(true));
				msg.put(CtlAbstractDocument.PARAM_SHOWHEADER, new Boolean(showHeader));
				msg.put(CtlAbstractDocument.PARAM_SHOWHISTORY, new Boolean(showHistory));
				// The raw HashMap casts let values that are not declared Serializable, such as
				// storage keys and the CoreDocument, go into the Serializable-typed message map.
				if (getWorkflowInstanceKey() != null) {
					((HashMap) msg).put("treatment", getWorkflowInstanceKey());
				}
				if (getTaskInstanceKey() != null) {
					((HashMap) msg).put("activity", getTaskInstanceKey());
				}
				if (docController != null) {
					((HashMap) msg).put(CtlAbstractDocument.PARAM_SRCDOCCONTROLLER, docController);
				}
				NavigateContext context = new NavigateContext(msg);
				context.setClassName("treatment");
				context.setMethodName("edit");
				navigate(context);
			}

		}
	};

	protected ActionListener header_onClick = new ActionListener() {
		public void onClick(ActionEvent event) {
			showHeader = !showHeader;
		}
	};

	/**
	 * On mobile the history opens as its own screen, navigated from the top navigator with
	 * navigation type 1; elsewhere it only switches the inline history section on or off.
	 */
	protected ActionListener history_onClick = new ActionListener() {
		public void onClick(ActionEvent event) {
			if (getNavigator().isMobile()) {
				NavigateContext context = new NavigateContext("mobile", "WorkflowInstanceHistory");
				context.setObjectName(docController.getWorkflowInstance().getId().toString());
				context.setNavigationType(1);
				getRootNavigator().getTopNavigator().navigate(context);
			} else {
				showHistory = !showHistory;
			}

		}
	};

	/**
	 * Runs only when the save succeeds and the before-abort extension agrees. It remembers the
	 * current screen for close, then opens document/abort with this document and the treatment
	 * table from the context.
	 */
	protected ActionListener abort_onClick = new ActionListener() {

		public void onClick(ActionEvent event) {
			if (form_onSave(false) && docController.fireExtensionOnBeforeAbort()) {
				parentScreen = getNavigator().getCurrentScreen();
				HashMap<String, Serializable> msg = new HashMap<String, Serializable>();
				((HashMap) msg).put("treatment", getWorkflowInstanceKey());
				((HashMap) msg).put("abstractDocument", CtlAbstractDocument.this);
				((HashMap) msg).put("treatmentTable",
						(WorkflowTableInputComponent) getContext().getParameterObject("treatmentTable"));
				NavigateContext context = new NavigateContext(msg);
				context.setClassName("document");
				context.setMethodName("abort");
				// For the EASYSITE container family on non-mobile devices, the sub-screen opens in
				// the "lightbox" part instead of replacing the page.
				if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE
						&& !getNavigator().isMobile()) {
					context.setPartName("lightbox");
				}
				navigate(context);
			}
		}
	};

	protected ActionListener reminder_onClick = new ActionListener() {

		public void onClick(ActionEvent event) {
			onRemind();
		}
	};

	/**
	 * Same save, extension check and navigation pattern as abort, but it opens
	 * document/refuseDelegation and sends the activity key when there is one.
	 */
	protected ActionListener refuseDelegation_onClick = new ActionListener() {

		public void onClick(ActionEvent event) {
			if (form_onSave(false) && docController.fireExtensionOnBeforeRefuseDelegation()) {
				parentScreen = getNavigator().getCurrentScreen();
				HashMap<String, Serializable> msg = new HashMap<String, Serializable>();
				if (getWorkflowInstanceKey() != null) {
					((HashMap) msg).put("treatment", getWorkflowInstanceKey());
				}
				if (getTaskInstanceKey() != null) {
					((HashMap) msg).put("activity", getTaskInstanceKey());
				}
				((HashMap) msg).put("abstractDocument", CtlAbstractDocument.this);
				NavigateContext context = new NavigateContext(msg);
				context.setClassName("document");
				context.setMethodName("refuseDelegation");
				if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE
						&& !getNavigator().isMobile()) {
					context.setPartName("lightbox");
				}
				navigate(context);
			}
		}
	};

	protected ActionListener delegate_onClick = new ActionListener() {

		public void onClick(ActionEvent event) {
			if (form_onSave(false) && docController.fireExtensionOnBeforeDelegate()) {
				parentScreen = getNavigator().getCurrentScreen();
				HashMap<String, Serializable> msg = new HashMap<String, Serializable>();
				if (getWorkflowInstanceKey() != null) {
					((HashMap) msg).put("treatment", getWorkflowInstanceKey());
				}
				if (getTaskInstanceKey() != null) {
					((HashMap) msg).put("activity", getTaskInstanceKey());
				}
				((HashMap) msg).put("abstractDocument", CtlAbstractDocument.this);
				NavigateContext context = new NavigateContext(msg);
				context.setClassName("document");
				context.setMethodName("delegate");
				if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE
						&& !getNavigator().isMobile()) {
					context.setPartName("lightbox");
				}
				navigate(context);
			}
		}
	};

	/**
	 * Reuses the document/delegate screen. The extra "delegateTaskOnly" entry set to "1" is what
	 * tells it apart from a whole-treatment delegation.
	 */
	protected ActionListener delegateTaskOnly_onClick = new ActionListener() {

		public void onClick(ActionEvent event) {
			if (form_onSave(false) && docController.fireExtensionOnBeforeDelegateTaskOnly()) {
				parentScreen = getNavigator().getCurrentScreen();
				HashMap<String, Serializable> msg = new HashMap<String, Serializable>();
				if (getWorkflowInstanceKey() != null) {
					((HashMap) msg).put("treatment", getWorkflowInstanceKey());
				}
				if (getTaskInstanceKey() != null) {
					((HashMap) msg).put("activity", getTaskInstanceKey());
				}
				((HashMap) msg).put("abstractDocument", CtlAbstractDocument.this);
				msg.put("delegateTaskOnly", "1");
				NavigateContext context = new NavigateContext(msg);
				context.setClassName("document");
				context.setMethodName("delegate");
				if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE
						&& !getNavigator().isMobile()) {
					context.setPartName("lightbox");
				}
				navigate(context);
			}
		}
	};

	protected ActionListener transition_onClick = new ActionListener() {
		public void onClick(ActionEvent event) {
			transition_Onclick(event);
		}
	};

	/**
	 * The widget param is the task instance id that buildActivitySection set on the hyperlink.
	 * Unsaved edits prompt a confirmation that says whether to save before switching.
	 */
	protected ActionListener activity_onClick = new ActionListener() {
		public void onClick(ActionEvent event) {
			final IStorageKey sActivityKey = (IStorageKey) ((com.galtefen.vdp.ui.framework.foundation.Widget) event
					.getSource()).getParam();
			if (eMode == 1 && docController.isModified()) {
				getNavigator().getRootNavigator().showConfirmBox(getStaticString("LG_SAVE_MODIF"),
						new ConfirmBoxListener() {
							public void onOk(ActionEvent event) {
								activity_Change(sActivityKey, true);
							}

							public void onCancel(ActionEvent event) {
								activity_Change(sActivityKey, false);
							}
						});
			} else {
				activity_Change(sActivityKey, false);
			}
		}
	};

	/**
	 * Set on each form_onLoad, and true only when the login is exactly "sysadmin". It lifts the
	 * status and task-instance write denials, the abort, reminder and send-information rules, and
	 * the editable=false filter in addWritableProperties.
	 */
	private boolean isManagerThatCanModifyAll = false;

	/**
	 * Before anything is saved, this checks whether other users lock any writable property of the
	 * form. The list is rebuilt here because the writableProperties field may be null. If any lock
	 * exists, an alert names the users and nothing else happens.
	 */
	protected ActionListener cancelDelegation_onClick = new ActionListener() {

		public void onClick(ActionEvent event) {
			ArrayList<Property> cdWritableProperties = new ArrayList<Property>();
			addWritableProperties(form, cdWritableProperties);
			Collection<User> cdUsersThatLock = LockCache.getOtherUserThatLock(docController.getResource(),
					getLockSessionId(), cdWritableProperties);
			if (cdUsersThatLock.size() > 0) {
				Navigator.getNavigator().getRootNavigator().showAlertBox(getStaticString("LG_CANCEL_DELEGATION_LOCKED",
						com.galtefen.vdp.lock.helper.LockHelper.usersToString(cdUsersThatLock)));
			} else if (form_onSave(false) && docController.fireExtensionOnBeforeCancelDelegation()) {
				parentScreen = getNavigator().getCurrentScreen();
				HashMap<String, Serializable> msg = new HashMap<String, Serializable>();
				if (getWorkflowInstanceKey() != null) {
					((HashMap) msg).put("treatment", getWorkflowInstanceKey());
				}
				if (getTaskInstanceKey() != null) {
					((HashMap) msg).put("activity", getTaskInstanceKey());
				}
				((HashMap) msg).put("abstractDocument", CtlAbstractDocument.this);
				NavigateContext context = new NavigateContext(msg);
				context.setClassName("document");
				context.setMethodName("cancelDelegation");
				if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE
						&& !getNavigator().isMobile()) {
					context.setPartName("lightbox");
				}
				navigate(context);
			}
		}
	};

	/**
	 * The containers must exist before form_onLoad clears and fills them. EASYSITE root navigators
	 * get list layouts; any other family, or a missing root navigator, gets free layouts.
	 */
	public CtlAbstractDocument() {
		super();
		if (getRootNavigator() != null
				&& getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
			topButtonsContainer = new com.galtefen.vdp.ui.framework.runtime.NamedContainer(new ListLayout());
			bottomButtonsContainer = new com.galtefen.vdp.ui.framework.runtime.NamedContainer(new ListLayout());
		} else {
			topButtonsContainer = new com.galtefen.vdp.ui.framework.runtime.NamedContainer(new FreeLayout());
			bottomButtonsContainer = new com.galtefen.vdp.ui.framework.runtime.NamedContainer(new FreeLayout());
		}
	}

	/**
	 * Returns false after reporting any exception to the navigator, and true otherwise, even when
	 * access was denied and an alert was queued. The deny flags only move from false to true; at
	 * the end they choose eMode, the buttons and the sections.
	 */
	@SuppressWarnings("unchecked")
	public boolean form_onLoad(Map<String, Object> msg) {
		try {
			int catalogType = 0;
			boolean denyRead = false;
			boolean denyWrite = false;
			boolean denyAbort = false;
			boolean denyReminder = false;
			boolean denySendInformation = false;
			boolean denyCancelDelegation = false;
			boolean denyDelegation = false;
			boolean denyDelegationStageOnly = false;
			boolean denyRefuseDelegation = false;

			String message = "";
			Navigator navigator = getNavigator();
			User loggedOnUser = getLoggedOnUser();
			// Dependencies between fragments are cleared first, so that loading again on the same
			// controller does not keep links from the previous load.
			docController.clearFragmentDependency();

			// set container
			docController.setContainer(this);
			// Recomputed on every load, because the rule checks and findManualTaskInstances below
			// read it.
			isManagerThatCanModifyAll = "sysadmin".equals(loggedOnUser.getLogin());
			setSourceDocumentToRead((CoreDocument) msg.get(PARAM_SRCDOCCONTROLLER));
			// A null instance denies both reading and writing. Even so, the later status checks
			// read getWorkflowInstance().getStatus() when denyAbort and denyReminder are
			// evaluated.
			docController.setContext("workflowInstance", findWorkflowInstance(msg));
			if (docController.getWorkflowInstance() == null) {
				message += getStaticString("LG_ERROR_TREATMENT_NOT_FOUND") + "\r\n\r\n";
				denyWrite = true;
				denyRead = true;
			} else {
				docController.setContext(CoreDocument.TYPE, CoreDocument.TYPE_WORKFLOW_INSTANCE);
				// The workflow is looked up again by name within the document's catalog, and its
				// catalog type decides later whether initializeEasySiteFormEnd runs.
				Workflow treatmentClass = VDPManagers.getWorkflowManager()
						.getWorkflowByName(docController.getWorkflow().getName(), docController.getCatalog());

				docController.setContext("iWorkflow", treatmentClass);
				catalogType = treatmentClass.getCatalog().getType();
			}
			com.galtefen.vdp.ui.core.document.fields.IFieldControl tableField = (com.galtefen.vdp.ui.core.document.fields.IFieldControl) msg
					.get("treatmentTable");
			// When the document is opened from a table field, that field's owning document becomes
			// the "parentCoreDocument" context.
			if (tableField != null) {
				CoreDocument parentDoc = tableField.getField().getDocument();
				docController.setContext("parentCoreDocument", parentDoc);
			}
			docController.setContext("locale", navigator.getExecutionContext().getLocale());

			// build actions
			preButtons = new ArrayList<CtlButton>();
			buttons = new ArrayList<CtlButton>();
			wkButtons = new ArrayList<CtlButton>();
			// Save, save-and-close and close are always created here, whatever the access level.
			// buildButtonsContainers decides which of them are shown from eMode.
			saveBtn = new CtlButton("save", new CtlText(getStaticString("LG_SAVE")));
			saveBtn.setStyle(1);
			saveBtn.addActionListener(onSave);
			saveAndCloseBtn = new CtlButton("saveandclose",
					new com.galtefen.vdp.ui.framework.widgets.CtlText(getStaticString("LG_SAVEANDCLOSE")));
			saveAndCloseBtn.setStyle(1);
			saveAndCloseBtn.setMode(" main");
			saveAndCloseBtn.addActionListener(form_onSaveAndClose);
			closeBtn = new CtlButton("close", new com.galtefen.vdp.ui.framework.widgets.CtlText(getStaticString("LG_CLOSE")));
			closeBtn.setStyle(2);
			closeBtn.addActionListener(form_onClose);

			// Must run before buildHeaderSection and body.build below, which use the header and
			// body controllers it creates.
			initializeSubForms();

			if (!denyWrite) {
				int status = docController.getWorkflowInstance().getStatus();
				// Deny write for completed status and aborted status
				if (!isManagerThatCanModifyAll && (status == 32 || status == 128)) {
					denyWrite = true;
				}
			}

			Object sActivityKey = msg.get("activity");
			List<ManualTaskInstance> manualTaskInstances = null;

			// Users with no manual task instance are read-only. If an activity was asked for, the
			// delegated instance is still stored as "iTaskInstance" so later messages can refer to
			// it.
			if (!denyWrite) {
				manualTaskInstances = findManualTaskInstances(loggedOnUser, docController.getWorkflowInstance(),
						docController.getCatalog());
				if (!isManagerThatCanModifyAll && (manualTaskInstances == null || manualTaskInstances.size() == 0)) {
					denyWrite = true;
					if (sActivityKey != null) {
						// Test if we are fulfiller in order to provide info for
						// displayMessage method.
						List<ManualTaskInstance> delegatedActivities = findManualDelegatedTaskInstances(loggedOnUser,
								docController.getWorkflowInstance(), docController.getCatalog());
						docController.setContext("iTaskInstance",
								findManualTaskInstance(sActivityKey, delegatedActivities));
					}
				}
			}
			// A requested activity must be among the user's instances; without a request, the
			// first instance is used. A missing task instance denies writing except for sysadmin,
			// and the error text is added only when an activity key was given.
			if (!denyWrite) {
				if (sActivityKey != null) {
					docController.setContext("iTaskInstance", findManualTaskInstance(sActivityKey, manualTaskInstances));
				} else if (manualTaskInstances != null && manualTaskInstances.size() > 0) {
					docController.setContext("iTaskInstance", manualTaskInstances.iterator().next());
				}
				if (!isManagerThatCanModifyAll && docController.getTaskInstance() == null) {
					if (sActivityKey != null) {
						message += getStaticString("LG_ERROR_SELECTED_ACTIVITY_NOT_FOUND") + "\r\n\r\n";
					}
					denyWrite = true;
				}
			}
			// A confidential catalog with no current task instance needs permission code 10 on the
			// instance; without it the document cannot be read at all.
			if (!denyRead) {
				if (!isManagerThatCanModifyAll && docController.getTaskInstance() == null
						&& docController.getCatalog().isConfidential()) {
					if (!VDocManagers.getSecurityManager().checkPermission(docController.getWorkflowInstance(),
							loggedOnUser, 10)) {
						denyWrite = true;
						denyRead = true;
					}
				}
			}

			// Print mode is read before the print button is built and before findForm runs,
			// because findForm picks the print form name from bPrintMode.
			bPrintMode = findPrintMode(msg);

			if (bPrintMode) {
				setCssClass("document-print");
			}
			if (getRootNavigator() != null
					&& getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
				printBtn = new CtlButton("print", new CtlLocalizedText("common.print"));
			} else {
				printBtn = new CtlImageButton("print", "skins/$skins$/images/mandatory/button_print.gif");
			}
			printBtn.addActionListener(form_onPrint);

			// A print-mode document is never writable, so no lock is taken and no action buttons
			// are built.
			if (bPrintMode) {
				// No validation in print mode
				denyWrite = true;
			}
			if (!denyRead) {
				// On a mobile device, a workflow container without mobile support blocks the
				// document entirely instead of falling back to the desktop form.
				if (getNavigator().isMobile() && !docController.getWorkflow().getWorkflowContainer().isMobile()) {
					denyWrite = true;
					denyRead = true;
					message += getStaticString("LG_DOCUMENT_NO_MOBILE_FORM") + "\r\n\r\n";
				} else {
					form = findForm(docController.getWorkflowInstance(), docController.getTaskInstance());
					if (form == null) {
						message += "ERROR: Form not found.\r\n\r\n";
						denyWrite = true;
						denyRead = true;
					}
					docController.setContext("iForm", form);
				}
			}
			// The cast assumes that any PARAM_FORMMODE value is an Integer; a value of 0 makes the
			// document read-only.
			if (!denyWrite) {
				Integer formMode = (Integer) msg.get(PARAM_FORMMODE);
				if ((new Integer(0)).equals(formMode)) {
					denyWrite = true;
				}
			}
			if (!denyWrite) {
				writableProperties = new ArrayList<Property>();
				addWritableProperties(form, writableProperties);
			}
			// Lock conflicts are checked when there are writable properties, or whenever the
			// instance has no parallel activities. With parallel activities and nothing to write,
			// this check is skipped.
			if (!denyWrite) {
				if (((writableProperties != null && writableProperties.size() > 0))
						|| !LockHelper.isParallelActivities(docController.getWorkflowInstance())) {
					Collection<User> usersThatLock = LockCache.getOtherUserThatLock(docController.getResource(),
							getLockSessionId(), writableProperties);
					// When other users hold locks, the document becomes read-only and
					// writableProperties is cleared. The message then depends on whether the
					// logged-on user is among the holders.
					if (usersThatLock.size() > 0) {
						denyWrite = true;
						writableProperties = null;
						if (usersThatLock.contains(loggedOnUser)) {
							message += getStaticString("LG_PROPERTIES_LOCKED_BY_MYSELF") + "\r\n\r\n";
						} else {
							message += getStaticString("LG_PROPERTIES_LOCKED_BY",
									com.galtefen.vdp.lock.helper.LockHelper.usersToString(usersThatLock)) + "\r\n\r\n";
						}
					}
				}
			}
			// The lock date is stored right after locking, so form_onSave can spot a save made by
			// someone else since this point.
			if (!denyWrite) {
				createLock(docController.getResource(), writableProperties);
				docController.setHasLock(true);
				lockLastModifiedDate = docController.getResource().getModifiedDate();
			}
			docController.setContext("denyRead", new Boolean(denyRead));
			docController.setContext("denyWrite", new Boolean(denyWrite));
			// Abort is denied for an unreadable document, for status 32, 64 or 128, when no
			// current manual task allows it, or when the provider rules refuse it.
			if (!denyAbort) {
				if (denyRead
						|| docController.getWorkflowInstance().getStatus() == 32
						|| docController.getWorkflowInstance().getStatus() == 64
						|| docController.getWorkflowInstance().getStatus() == 128
						|| !checkAbortAction(docController.getWorkflowInstance()) || !checkAbortRules()) {
					denyAbort = true;
				}
			}

			if (!denyReminder) {
				if (denyRead
						|| docController.getWorkflowInstance().getStatus() == 32
						|| docController.getWorkflowInstance().getStatus() == 64
						|| docController.getWorkflowInstance().getStatus() == 128
						|| !checkReminderAction(docController.getWorkflowInstance()) || !checkReminderRules()) {
					denyReminder = true;
				}
			}

			if (!denySendInformation) {
				if (!checkSendInformationRules()) {
					denySendInformation = true;
				}
			}

			if (!denyCancelDelegation) {
				if (denyRead
						|| !checkCancelDelegationAction(docController.getWorkflowInstance(), loggedOnUser)
						|| !checkCancelDelegationRules()) {
					denyCancelDelegation = true;
				}
			}

			if (!denyRefuseDelegation) {
				if (denyRead
						|| !checkRefuseDelegationAction(docController.getWorkflowInstance(), loggedOnUser)
						|| !checkRefuseDelegationRules()) {
					denyRefuseDelegation = true;
				}
			}

			// Both delegation kinds require an editable document and a user who is a non-delegated
			// fulfiller of the current task, and each kind then applies its own provider rule.
			boolean isOperatorWithNoDelegation = checkOperatorWithNoDelegation(docController.getTaskInstance(),
					loggedOnUser);
			if (!denyDelegation) {
				if (denyWrite || !isOperatorWithNoDelegation || !checkDelegateRules()) {
					denyDelegation = true;
				}
			}

			if (!denyDelegationStageOnly) {
				if (denyWrite || !isOperatorWithNoDelegation || !checkDelegateTaskOnlyRules()) {
					denyDelegationStageOnly = true;
				}
			}

			// History events are fetched only for readable documents. The same list is used both
			// to decide on the history button and to fill the history section.
			List<IResourceHistory.IEvent> actions = null;

			if (!denyRead) {
				actions = VDPManagers.getActivityManager().getManualActions(docController.getWorkflowInstance());
			}

			// 1: editable, 0: read only, -1: no access
			if (!denyWrite) {
				eMode = 1;
			} else {
				if (!denyRead) {
					eMode = 0;
				} else {
					eMode = -1;
				}
			}

			// Header and history toggles from the message are applied only to readable documents;
			// otherwise the fields keep their current values.
			if (!denyRead) {
				Boolean showHeaderParam = (Boolean) msg.get(PARAM_SHOWHEADER);
				if (showHeaderParam != null) {
					showHeader = showHeaderParam.booleanValue();
				}

				Boolean showHistoryParam = (Boolean) msg.get(PARAM_SHOWHISTORY);
				if (showHistoryParam != null) {
					showHistory = showHistoryParam.booleanValue();
				}
			}

			docController.setContext("showHelpButton", new Boolean(!bPrintMode));
			// Called after eMode is set, because getIUFormMode derives its flags from eMode and
			// bPrintMode.
			docController.setContext("uiFormMode", new Integer(getIUFormMode()));

			userDisplayName = loggedOnUser.getFullName();
			if (!denyRead) {
				pageTitle = getDynamicLabel(docController.getCatalog());
				documentTitle = getDynamicLabel(docController.getWorkflow()) + " : "
						+ docController.getResource().getName();
			}
			// In print mode, buttons are hidden before buildButtonsContainers runs, and closing is
			// tied to the back-from-print event.
			if (bPrintMode) {
				hideButtons();
				evOnBackFromPrint.addEventListener(print_onBackToParent);
			}

			// The mobile help is a plain link that opens the help page in a new window. Elsewhere
			// the help action fires form_onDynamicDiagramHelpButtonClick, shown as a localized
			// button for EASYSITE and as a MainHelpButton for other families.
			if (!denyRead && !bPrintMode) {
				if (getNavigator().isMobile()) {
					CoreDocument coreDocument = getDocument();
					CtlButton helpButton = new CtlButton("help", new com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText(
							"LG_HELP"));
					String previewUrl = getNavigator().getExecutionContext().getRequest().getBaseUrl()
							+ "/studio?class=workflow&method=helponline&object="
							+ coreDocument.getWorkflow().getId().toString() + "&WorkflowInstanceId="
							+ coreDocument.getWorkflowInstance().getId().toString() + "&AllowAnonymous=true";
					helpButton.setUrl(previewUrl);
					helpButton.setTarget("_blank");
					helpBtn = helpButton;
				} else {
					if (getRootNavigator() != null
							&& getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
						helpBtn = new CtlButton("help",
								new com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText("LG_HELP"));
					} else {
						helpBtn = new MainHelpButton();
					}
					helpBtn.addActionListener(form_onDynamicDiagramHelpButtonClick);
				}
			}

			if (denyRead) {
				if (docController.getWorkflowInstance() != null) {
					message += getStaticString("LG_ERROR_NOT_ALLOWED_READ_TREATMENT") + "\r\n\r\n";
				}
				printBtn.setHidden(true);
			}

			// An unreadable document's alert closes the document when dismissed; a readable one
			// only shows the messages gathered so far.
			if (message.length() > 0) {
				if (denyRead) {
					Navigator.getNavigator().getRootNavigator().showAlertBox(message, closeDocumentListener);
				} else {
					Navigator.getNavigator().getRootNavigator().showAlertBox(message);
				}
			}

			// buildButtons
			buttons.clear();
			wkButtons.clear();
			topButtonsContainer.clear();
			bottomButtonsContainer.clear();

			if (!denyRead && !bPrintMode) {
				buildHeaderButton();
				buildHistoryButton(actions);
			}

			if (bPrintMode) {
				printBtn.setHidden(true);
			}

			if (!denyWrite) {
				buildWActions(docController.getTaskInstance());
			}

			// Every extra action also requires write access, so a read-only user sees none of
			// them, even when its own deny flag is false.
			if (!denyAbort && !denyWrite) {
				buildAbortAction();
			}

			if (!denyReminder && !denyWrite) {
				buildReminderAction();
			}

			if (!denyDelegation && !denyWrite) {
				buildDelegateTreatmentAction();
			}

			if (!denyDelegationStageOnly && !denyWrite) {
				buildDelegateTaskOnlyAction();
			}

			if (!denyCancelDelegation && !denyWrite) {
				buildCancelDelegationAction();
			}
			if (!denyRefuseDelegation && !denyWrite) {
				buildRefuseDelegationAction();
			}

			// The back-to-parent button appears only when the controller's context holds a parent
			// workflow instance.
			if (!denyRead && !bPrintMode) {
				WorkflowInstance parentWorkflowInstance = (WorkflowInstance) docController
						.getContext("parentWorkflowInstance");
				if (parentWorkflowInstance != null) {
					buildBackToParentButton();
				}
			}
			if (!denySendInformation && !denyWrite) {
				buildInformationAction(docController.getTaskInstance());
			}
			// Must follow every build call above, since it copies the lists into the containers in
			// their final order.
			buildButtonsContainers();

			if (!denyRead) {
				if (msg.get(CtlAbstractDocument.PARAM_CREATIONMODESET) != null) {
					docController.setContext("creationMode", new Boolean(true));
				}
				docController.getExtensionMap().addExtensionClass(CtlAbstractDocument.DEFAULT_EXTENSION_CLASS);
				WorkflowContainer workflowContainer = docController.getWorkflow().getWorkflowContainer();
				// The extension context is the "iWorkflowInstance" object when present. Otherwise
				// it is the instance itself, replaced by the workflow module's wrapper when the
				// instance is persistent.
				Object context = (IWorkflowInstance) getDocument().getContext("iWorkflowInstance");
				if (context == null) {
					context = getDocument().getWorkflowInstance();
					if (context != null && ((WorkflowInstance) context).isPersistent()) {
						context = ((IBaseWorkflowModule) getDocument().getContext("iWorkflowModule"))
								.getWorkflowInstance(this);
					}
				}
				// A generated extension class is added only when the helper returns a non-empty
				// class name for the workflow container.
				String classQualifiedName = GeneratedClassesHelper.getClassQualifiedName(workflowContainer, 0);
				if (StringUtils.isNotEmpty(classQualifiedName)) {
					docController.getExtensionMap().addGeneratedExtensionClass(classQualifiedName, context);
				}
			}
			if (!denyRead) {
				buildHeaderSection(docController.getWorkflowInstance());
			}
			if (!denyRead) {
				buildHistorySection(docController.getWorkflowInstance(), actions);
			}

			// The activity list is built only for writable documents, and only when the user has
			// two or more manual task instances.
			if (!denyWrite) {
				buildActivitySection(docController.getTaskInstance(), manualTaskInstances);
			}

			if (!denyRead) {
				body.build(docController, form);
				body.setFocusOnFirstField();
				// On mobile, the first section that is displayed, not hidden and active gets an
				// anchor if it lacks one. render then scrolls to that anchor once.
				if (getNavigator().isMobile()) {
					// anchor on the first visible and active section
					List<FormSectionBlock> sections = getBody().getSections();
					for (FormSectionBlock formSectionBlock : sections) {
						if (formSectionBlock.isDisplayed() && !formSectionBlock.isHidden()
								&& formSectionBlock.isActive()) {
							if (formSectionBlock.getAnchor() == null) {
								formSectionBlock.createAnchor(formSectionBlock.getUserId());
							}
							anchorFullName = formSectionBlock.getAnchor().getFullAnchorName();
							break;
						}
					}
				}
			}

			// For catalog types 2 and 3 the document title is rebuilt from the catalog label, and
			// the header button is hidden.
			if (catalogType == 2 || catalogType == 3) {
				initializeEasySiteFormEnd();
			}

			if (!denyRead) {
				docController.afterLoad();
			}

		} catch (Exception e) {
			getNavigator().processErrors(e, true);
			return false;
		}
		return true;
	}

	/**
	 * Overridable hook that runs in form_onLoad after the save and close buttons exist and before
	 * any section is built. A subclass may supply other controllers here.
	 */
	protected void initializeSubForms() {
		header = new CustomSubFormController();
		body = new CustomSubFormController();
	}

	/**
	 * Fills the top container in this order: preButtons, then save-and-close, save and close in
	 * modes 1 or 2 (close alone otherwise), then the other actions, then mobile back and help.
	 * Transition buttons go to the bottom container. Everything after preButtons depends on
	 * displayButtons.
	 */
	protected void buildButtonsContainers() {
		for (int i = 0; i < preButtons.size(); i++) {
			CtlButton action = preButtons.get(i);
			topButtonsContainer.add(action);
		}

		if (displayButtons) {
			if (checkMode(1) || checkMode(2)) {
				if (saveAndCloseBtn != null) {
					topButtonsContainer.add(saveAndCloseBtn);
				}
				if (saveBtn != null) {
					topButtonsContainer.add(saveBtn);
				}
				if (closeBtn != null) {
					topButtonsContainer.add(closeBtn);
				}
			} else {
				if (closeBtn != null) {
					topButtonsContainer.add(closeBtn);
				}
			}
			for (int i = 0; i < buttons.size(); i++) {
				CtlButton action = buttons.get(i);
				topButtonsContainer.add(action);
			}
			if (null != backToParentBtn && getNavigator().isMobile()) {
				topButtonsContainer.add(backToParentBtn);
			}
			if (showHelpButton && helpBtn != null && getNavigator().isMobile()) {
				topButtonsContainer.add(helpBtn);
			}
			for (int i = 0; i < wkButtons.size(); i++) {
				com.galtefen.vdp.ui.framework.widgets.CtlButton action = wkButtons.get(i);
				bottomButtonsContainer.add(action);
			}
		}
	}

	public IWritable render() throws RenderException {
		// Registering gives the id that the print script uses to send the back-from-print event to
		// this document.
		String documentId = getNavigator().registerWidget(this);
		IDocumentInnerWriter tw = null;
		IDocumentInnerWriter innerWriter = null;
		if (getNavigator().isMobile()) {
			// The scroll to the first active section runs once: the script switches scroll
			// restoring off, a pre-post hook switches it back on, and anchorFullName is cleared so
			// later renders do not scroll again.
			if (StringUtils.isNotEmpty(anchorFullName)) {
				getRootNavigator().addRenderScriptAfterLoad("scrollToAnchor('"
						+ HTMLUtils.getHTMLAttrString(HTMLUtils.getJSString(anchorFullName))
						+ "');vdocClientSetEnableRestoreScroll( false );");
				getRootNavigator().addRenderOnceScript("callBeforePost( \""
						+ HTMLUtils.getJSString(getNavigator().getFormName())
						+ "\", \"vdocClientSetEnableRestoreScroll( true );\");");
				anchorFullName = null;
			}
			innerWriter = new CtlMobileDocumentInnerWriter();
		} else {
			// For the EASYSITE family the block writer is used, and when buttons are hidden its
			// button area gets display:none instead of being left out.
			if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
				innerWriter = new CtlBlockDocumentInnerWriter();
				if (!displayButtons) {
					((CtlBlockDocumentInnerWriter) innerWriter).addButtonArea("style", "display:none");
				}
			} else {
				innerWriter = new CtlDocumentInnerWriter();
			}
		}
		if (showHelpButton && !getNavigator().isMobile()) {
			innerWriter.setActionhelp(helpBtn);
		}
		if (documentTitleContainer == null) {
			innerWriter.setLabel(documentTitle);
		} else {
			innerWriter.setLabel(documentTitleContainer);

		}
		innerWriter.addButtons(topButtonsContainer);
		if (displayButtons) {
			innerWriter.setPrint(printBtn);
		}
		if (backToParentBtn != null && !getNavigator().isMobile()) {
			innerWriter.setBacktoparent(backToParentBtn);
		}
		if (header != null && showHeader) {
			innerWriter.setDocumentHeader(header);
		}
		// In the DEFAULT family, history and activity sections are wrapped in raw table row and
		// cell markup to fit the table-based writer.
		if (historySection != null && showHistory) {
			if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.DEFAULT) {
				innerWriter.addHistorySection(new com.galtefen.vdp.ui.framework.widgets.CtlHtml("<tr><td>"));
			}
			innerWriter.addHistorySection(historySection);
			if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.DEFAULT) {
				innerWriter.addHistorySection(new com.galtefen.vdp.ui.framework.widgets.CtlHtml("</td></tr>"));
			}
		}
		if (activitySection != null) {
			if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.DEFAULT) {
				innerWriter.addActivitySection(new com.galtefen.vdp.ui.framework.widgets.CtlHtml("<tr><td>"));
			}
			innerWriter.addActivitySection(activitySection);
			if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.DEFAULT) {
				innerWriter.addActivitySection(new com.galtefen.vdp.ui.framework.widgets.CtlHtml("</td></tr>"));
			}
		}
		if (displayButtons) {
			innerWriter.addWkbuttons(bottomButtonsContainer);
		}
		// In print mode the page calls window.print after 1000 ms and then posts
		// EVENT_ONBACKFROMPRINT, which handleAction turns into closing this print screen.
		if (bPrintMode) {
			String fireMessage = buildFireMessage(documentId, EVENT_ONBACKFROMPRINT, false);
			String printAndFire = "setTimeout(\"window.print();" + HTMLUtils.getJSString(fireMessage) + "\",1000);";
			Navigator.getNavigator().getRootNavigator().addRenderScriptOnLoad(printAndFire,
					RootNavigator.ScriptOrder.FIFTH);
		}
		innerWriter.addSections(body);
		CtlDocumentWriter docTw = new CtlDocumentWriter();
		// On mobile the inner writer goes inside the mobile container, whose title and subtitle
		// come from the resource label and name and whose menu repeats the top buttons.
		if (getNavigator().isMobile()) {
			CtlMobileContainer container = getMobileContainer();
			container.setContent((IWritable) innerWriter);
			container.setSubTitle(new CtlText(getDocument().getResource().getName()));
			container.setTitle(new CtlText(getDocument().getResource().getLabel()));
			container.getMenuButtonsContainer().addAll(topButtonsContainer);
			// The error indicator is shown for one render only, because the document's error flag
			// is reset right after it is read.
			if (getDocument().isHasError()) {
				container.setErrorIndicator();
				getDocument().setHasError(false);
			}
			// Section links are rebuilt on each render. Each displayed, visible section gets its
			// anchor named after its user id and a link that scrolls to it, under one
			// "Anchors-Sections" group added with the first link.
			container.getLinkSections().clear();
			boolean isAddSectionLink = false;
			if (getBody().getSections() != null) {
				for (FormSectionBlock sectionBlock : getBody().getSections()) {
					if (sectionBlock.isDisplayed() && !sectionBlock.isHidden()) {
						if (!isAddSectionLink) {
							container.addSection("Anchors-Sections", new CtlText(getStaticString("LG_ANCHOR_SECTIONS")));
							isAddSectionLink = true;
						}
						if (sectionBlock.getAnchor() == null) {
							sectionBlock.createAnchor(sectionBlock.getUserId());
						} else {
							sectionBlock.getAnchor().setName(sectionBlock.getUserId());
						}
						String title = VariableFormulaHelper.evaluateString(sectionBlock.getTitle(),
								getNavigator().getFormulaContext(), getNavigator().getDefaultFormatService());
						CtlNavigationHyperLink link = new CtlNavigationHyperLink("Link_" + sectionBlock.getId(),
								new CtlText(title));
						link.setUrl("javascript:scrollToAnchor('"
								+ HTMLUtils.getHTMLAttrString(
										HTMLUtils.getJSString(sectionBlock.getAnchor().getFullAnchorName()))
								+ "');");
						container.addNavigationLink("Anchors-Sections", link);
					}

				}
			}

			return container;
		} else if (getNavigator().isScreenIncluded()) {
			return (IWritable) innerWriter;
		} else {
			// A full page adds a header with the user's display name and the page title, and a
			// footer that shows the pending information message once.
			CtlHeaderWriter twPageHeader = new CtlHeaderWriter();
			twPageHeader.setUser(HTMLUtils.getHTMLString(getStaticString("LG_USER")));
			twPageHeader.setFullname(HTMLUtils.getHTMLString(userDisplayName));
			twPageHeader.setLabel(HTMLUtils.getHTMLString(pageTitle));
			twPageHeader.setNavbar("<div class=\"tabnav-empty\"></div>\r\n");
			docTw.setHeader(twPageHeader);
			super.ctlFooter.setHideEmptyMessage(false);
			if (information != null) {
				super.ctlFooter.setMessage(HTMLUtils.getHTMLString(information));
				information = null;
			}
			docTw.setFooter(super.ctlFooter);
			docTw.setInner((IWritable) innerWriter);
			return docTw;
		}
	}

	public void displayButtons() {
		this.displayButtons = true;
	}

	public void hideButtons() {
		this.displayButtons = false;
	}

	/**
	 * Compares with the eMode that form_onLoad set: 1 editable, 0 read only, -1 no access.
	 */
	public boolean checkMode(int eMode) {
		return this.eMode == eMode;
	}

	/**
	 * EASYSITE gets a localized text button, and other families get an image button; both trigger
	 * form_onBackToParent.
	 */
	protected void buildBackToParentButton() {
		if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
			backToParentBtn = new CtlButton("BackToParent",
					new com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText("LG_BACK_TO_PARENT"));
		} else {
			backToParentBtn = new CtlImageButton("BackToParent",
					"skins/$skins$/images/mandatory/button_backtofather.gif");
		}
		backToParentBtn.addActionListener(form_onBackToParent);
	}

	// EVENT GESTION

	public void form_onShowHelp(HashMap<String, Serializable> msg) {
		((HashMap) msg).put("document", docController);
		if (msg.get("helpmode") == null) {
			msg.put("helpmode", "modetext");
		}
		com.galtefen.vdp.ui.framework.composites.xml.XMLHelpDocument.open(msg);
	}

	protected User getLoggedOnUser() {
		return getRootNavigator().getLoggedOnUser();
	}

	// CTL SPECIFIC FUNCTION

	public void setSourceDocumentToRead(CoreDocument coreDocument) {
		docController.setSourceDocumentToRead(coreDocument);
	}

	/**
	 * Looks in this order: the "treatment" key (a String is tried as a protocol URI first, then
	 * the key goes to the workflow manager), then a workflow instance left in the site module's
	 * plugin context, then the "activity" key's task instance. A treatment key that resolves to
	 * nothing returns null without trying the others.
	 */
	public WorkflowInstance findWorkflowInstance(Map<String, Object> msg) throws Exception {
		WorkflowInstance workflowInstance = null;
		IBaseSiteModule siteModule = null;
		if (getRootNavigator() != null) {
			siteModule = getRootNavigator().getSiteModule();
		}
		Object instanceKey = msg.get("treatment");
		if (instanceKey != null) {
			if (instanceKey instanceof String) {
				workflowInstance = (WorkflowInstance) ProtocolURIHelper.getResource((String) instanceKey);
			}
			if (workflowInstance == null) {
				workflowInstance = VDPManagers.getWorkflowManager().getWorkflowInstance(instanceKey);
			}
		} else if (siteModule != null && siteModule.getExecutionContext() != null
				&& siteModule.getExecutionContext().getPluginContext() != null) {
			workflowInstance = (WorkflowInstance) siteModule.getExecutionContext().getPluginContext()
					.get("workflowInstance");
			// An instance taken from the plugin context is written back into msg as "treatment"
			// and its "documentParameters" are merged into msg. A default back URL ending in
			// /close-document is set if none exists, and the plugin context is then cleared so the
			// handoff is used only once.
			if (workflowInstance != null) {
				msg.put("treatment", workflowInstance.getId().toString());
				Map<String, Object> additionalParameters = (Map<String, Object>) com.galtefen.vdp.utils.MapUtils
						.cast(siteModule.getExecutionContext().getPluginContext().get("documentParameters"));
				if (additionalParameters != null) {
					msg.putAll(additionalParameters);
				}
				if (getRootNavigator().getBackURL() == null) {
					getRootNavigator()
							.setBackURL(getNavigator().getExecutionContext().getRequest().getBaseUrl() + "/easysite"
									+ siteModule.getExecutionContext().getPlugin().getURI() + "/close-document");
				}
				siteModule.getExecutionContext().getPluginContext().clear();
			}
		} else {
			Object taskInstanceKey = msg.get("activity");
			if (taskInstanceKey != null) {
				TaskInstance taskInstance = null;
				if (taskInstanceKey instanceof String) {
					taskInstance = (TaskInstance) ProtocolURIHelper.getResource((String) taskInstanceKey);
				}
				if (taskInstance == null) {
					taskInstance = VDPManagers.getActivityManager().getTaskInstance(taskInstanceKey);
				}
				if (taskInstance != null) {
					return taskInstance.getWorkflowInstance();
				}
			}
		}
		return workflowInstance;
	}

	/**
	 * Sysadmin, or a user holding permission flag 2 on the instance, gets every manual task
	 * instance; anyone else gets only those where they are the fulfiller. The permission check
	 * uses docController's instance, while the lookup uses the parameter.
	 */
	protected List<ManualTaskInstance> findManualTaskInstances(User loggedOnUser, WorkflowInstance workflowInstance,
			Catalog catalog) {
		if (isManagerThatCanModifyAll || VDocManagers.getSecurityManager().checkPermissionFlag(
				docController.getWorkflowInstance(), loggedOnUser, new int[] { 2 })) {
			return VDPManagers.getActivityManager().getManualTaskInstances(workflowInstance, 2);
		} else {
			return VDPManagers.getActivityManager().getManualTaskInstancesByFulfiller(workflowInstance, loggedOnUser,
					2);
		}
	}

	/**
	 * Returns the instances where the user is the addressee. form_onLoad uses this only to find a
	 * delegated activity for a user who cannot write.
	 */
	protected List<ManualTaskInstance> findManualDelegatedTaskInstances(User loggedOnUser,
			WorkflowInstance workflowInstance, Catalog catalog) {
		return VDPManagers.getActivityManager().getManualTaskInstancesByAddressee(workflowInstance, loggedOnUser, 2);
	}

	/**
	 * A key resolves first through a protocol URI (for String keys) and then through the activity
	 * manager, and the result is returned only if the given list contains it. Without a key, the
	 * first element of the list is returned, or null for an empty or null list.
	 */
	public ManualTaskInstance findManualTaskInstance(Object sTaskInstanceKey,
			List<ManualTaskInstance> manualTaskInstances) throws Exception {
		if (sTaskInstanceKey != null) {
			ManualTaskInstance taskInstance = null;
			if (sTaskInstanceKey instanceof String) {
				taskInstance = (ManualTaskInstance) ProtocolURIHelper.getResource(sTaskInstanceKey.toString());
			}
			if (taskInstance == null) {
				taskInstance = (ManualTaskInstance) VDPManagers.getActivityManager().getTaskInstance(sTaskInstanceKey);
			}
			if (taskInstance != null && manualTaskInstances.contains(taskInstance)) {
				return taskInstance;
			}
			return null;
		} else {
			if (manualTaskInstances != null && manualTaskInstances.size() > 0) {
				return manualTaskInstances.iterator().next();
			}
			return null;
		}
	}

	/**
	 * A missing key means normal mode; a present value must be a Boolean, or the cast throws.
	 */
	public boolean findPrintMode(Map<?, ?> msg) {
		Boolean oPrintMode = (Boolean) msg.get(PARAM_PRINTMODE);
		if (oPrintMode != null) {
			return oPrintMode.booleanValue();
		}
		return false;
	}

	/**
	 * Chooses the form name from the device and print mode, then asks for the task's form when a
	 * task instance with a task exists, otherwise the workflow's form. Example: desktop, print
	 * mode and no task instance give getWorkflowForm("MAIN_DOCUMENT_Print", workflow).
	 */
	public Form findForm(WorkflowInstance workflowInstance, TaskInstance taskInstance) {
		boolean isMobileForm = getNavigator().isMobile();
		String formName = null;
		if (isMobileForm) {
			formName = "MAIN_DOCUMENT_Mobile_Edit";
		} else {
			formName = bPrintMode ? "MAIN_DOCUMENT_Print" : "MAIN_DOCUMENT_Edit";
		}
		if (taskInstance != null) {
			Task stage = taskInstance.getTask();
			if (stage != null) {
				return VDPManagers.getFormManager().getTaskForm(formName, stage);
			}
		}
		/*** Retrieve Workflow Form Here ***/
		return VDPManagers.getFormManager().getWorkflowForm(formName, workflowInstance.getWorkflow());
	}

	/**
	 * Used for catalog types 2 and 3. It replaces the workflow-based title with the catalog label
	 * followed by the resource name.
	 */
	private final void initializeEasySiteFormEnd() {
		String catalogLabel = getDynamicLabel(docController.getCatalog());
		documentTitle = catalogLabel + " : " + docController.getResource().getName();
		if (headerButton != null) {
			headerButton.setHidden(true);
		}
	}

	/**
	 * Walks every component definition of the form's cached custom form. A component adds its
	 * "property" value when that value is a Property and "editable" is not Boolean false, or
	 * always for sysadmin. Example: three components bound to A, A and B, with B editable=false,
	 * add only A.
	 */
	protected void addWritableProperties(Form form, Collection<Property> properties) {
		if (form != null && properties != null) {
			final com.galtefen.easysite.content.classes.CustomFormObject customFormObject = com.galtefen.easysite.content.classes.CustomFormCache
					.getCustomFormObject(form);
			List<?> components = customFormObject.getRootBlock().findAllComponentDefinition();
			Iterator<?> componentIter = components.iterator();
			while (componentIter.hasNext()) {
				ComponentDefinition component = (ComponentDefinition) componentIter.next();
				Object propertyObject = component.getValue("property");
				if (propertyObject instanceof Property) {
					Property property = (Property) propertyObject;
					Object editableObject = component.getValue("editable");
					boolean read = (editableObject instanceof Boolean) && !((Boolean) editableObject).booleanValue();
					if (!read || isManagerThatCanModifyAll) {
						if (!properties.contains(property)) {
							properties.add(property);
						}
					}
				}
			}
		}
	}

	/**
	 * Besides locking, this registers the document as a timer listener, so onTimer refreshes the
	 * lock until unLock removes it.
	 */
	protected void createLock(Resource resource, Collection<Property> properties) {
		LockCache.lock(getLockSessionId(), getLoggedOnUser(), resource, properties);
		getNavigator().addTimerListener(this);
	}

	/**
	 * Locks are owned by the HTTP session id, so LockCache treats the same session as the holder
	 * across requests.
	 */
	protected String getLockSessionId() {
		return getNavigator().getExecutionContext().getRequest().getSession().getId();
	}

	// CTL RULES FUNCTION

	public boolean checkAbortRules() {
		if (isManagerThatCanModifyAll) {
			return true;
		}
		return provider.evaluateAbortRules();
	}

	public boolean checkReminderRules() {
		if (isManagerThatCanModifyAll) {
			return true;
		}
		return provider.evaluateReminderRules();
	}

	public boolean checkSendInformationRules() {
		if (isManagerThatCanModifyAll) {
			return true;
		}
		return provider.evaluateSendInformationRules();
	}

	public boolean checkCancelDelegationRules() {
		return provider.evaluateCancelDelegationRules();
	}

	public boolean checkRefuseDelegationRules() {
		return provider.evaluateRefuseDelegationRules();
	}

	public boolean checkDelegateRules() {
		return provider.evaluateDelegateRules();
	}

	public boolean checkDelegateTaskOnlyRules() {
		return provider.evaluateDelegateTaskOnlyRules();
	}

	/**
	 * True when at least one manual task instance, fetched with state argument 2, allows abort; an
	 * instance with none returns false.
	 */
	public boolean checkAbortAction(WorkflowInstance workflowInstance) {
		Iterator<ManualTaskInstance> workflows = VDPManagers.getActivityManager()
				.getManualTaskInstances(workflowInstance, 2).iterator();
		while (workflows.hasNext()) {
			ManualTaskInstance taskInstance = workflows.next();
			if (checkAbort(taskInstance)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only action and decision stages can allow abort; any other stage type returns false.
	 */
	public boolean checkAbort(ManualTaskInstance taskInstance) {
		Task stage = taskInstance.getTask();
		if (stage instanceof ActionTask) {
			return ((ActionTask) stage).isAbortAllowed();
		} else if (stage instanceof DecisionTask) {
			return ((DecisionTask) stage).isAbortAllowed();
		} else {
			return false;
		}
	}

	public boolean checkReminderAction(WorkflowInstance workflowInstance) {
		Iterator<ManualTaskInstance> workflows = VDPManagers.getActivityManager()
				.getManualTaskInstances(workflowInstance, 2).iterator();
		while (workflows.hasNext()) {
			ManualTaskInstance taskInstance = workflows.next();
			if (checkReminder(taskInstance)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike checkAbort, this does not check the stage type: it asks any task whether reminders
	 * are allowed.
	 */
	public boolean checkReminder(ManualTaskInstance taskInstance) {
		return taskInstance.getTask().isReminderAllowed();
	}

	/**
	 * True when any current manual task has a delegation-allowed stage with a delegated operator
	 * entry whose addressee is the user, meaning the user delegated it and can take it back.
	 */
	public boolean checkCancelDelegationAction(WorkflowInstance workflowInstance, User user) {
		Iterator<ManualTaskInstance> workflows = VDPManagers.getActivityManager()
				.getManualTaskInstances(workflowInstance, 2).iterator();
		while (workflows.hasNext()) {
			ManualTaskInstance taskInstance = workflows.next();
			if (checkCancelDelegation(taskInstance, user)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkCancelDelegation(ManualTaskInstance taskInstance, User user) {
		Task stage = taskInstance.getTask();
		if (stage instanceof ManualTask) {
			ManualTask manualStage = (ManualTask) stage;
			if (manualStage.isDelegationAllowed()) {
				Iterator<TaskOperators> delegations = taskInstance.getTaskOperators().iterator();
				while (delegations.hasNext()) {
					TaskOperators taskOperators = delegations.next();
					if (taskOperators.isDelegated() && user.equals(taskOperators.getAddressee())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as cancel delegation, but it matches the fulfiller of a delegated entry, meaning
	 * the user received the delegation and may refuse it.
	 */
	public boolean checkRefuseDelegationAction(WorkflowInstance workflowInstance, User user) {
		Iterator<ManualTaskInstance> workflows = VDPManagers.getActivityManager()
				.getManualTaskInstances(workflowInstance, 2).iterator();
		while (workflows.hasNext()) {
			ManualTaskInstance taskInstance = workflows.next();
			if (checkRefuseDelegation(taskInstance, user)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkRefuseDelegation(ManualTaskInstance taskInstance, User user) {
		Task stage = taskInstance.getTask();
		if (stage instanceof ManualTask) {
			ManualTask manualStage = (ManualTask) stage;
			if (manualStage.isDelegationAllowed()) {
				Iterator<TaskOperators> delegations = taskInstance.getTaskOperators().iterator();
				while (delegations.hasNext()) {
					TaskOperators taskOperators = delegations.next();
					if (taskOperators.isDelegated() && user.equals(taskOperators.getFulfiller())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True only when the task's stage allows delegation and the user is the fulfiller of an entry
	 * that is not delegated. A null task instance gives false, which denies both kinds of
	 * delegation in form_onLoad.
	 */
	public boolean checkOperatorWithNoDelegation(TaskInstance taskInstance, User user) {
		if (taskInstance == null) {
			return false;
		}
		Task stage = taskInstance.getTask();
		if (stage instanceof ManualTask) {
			ManualTask manualStage = (ManualTask) stage;
			if (manualStage.isDelegationAllowed()) {
				Iterator<TaskOperators> delegations = taskInstance.getTaskOperators().iterator();
				while (delegations.hasNext()) {
					TaskOperators taskOperators = delegations.next();
					if (!taskOperators.isDelegated() && user.equals(taskOperators.getFulfiller())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// BEHAVIOR FUNCTION

	public int getIUFormMode() {
		// bit flags of the UI form mode
		int uiFormMode = 12;
		if (isManagerThatCanModifyAll && (eMode == 1 || eMode == 2)) {
			uiFormMode |= 0x40;
		}
		if (bPrintMode) {
			uiFormMode |= 0x1c;
		}
		if (eMode == 1) {
			uiFormMode |= 1;
		}
		if (eMode == 2) {
			uiFormMode |= 3;
		}
		return uiFormMode;
	}

	/**
	 * Built once per document: later loads keep the existing button instead of adding a second one
	 * to preButtons.
	 */
	public void buildHeaderButton() {
		if (headerButton == null) {
			headerButton = new CtlButton("header", new CtlLocalizedText("LG_GEN_Informations"));
			headerButton.setStyle(1);
			headerButton.addActionListener(header_onClick);
			preButtons.add(headerButton);
		}
	}

	/**
	 * Added only when there is at least one history event, and, like the header button, only once.
	 */
	public void buildHistoryButton(Collection<IResourceHistory.IEvent> actions) {
		if (historyButton == null) {
			if (actions != null && actions.size() > 0) {
				historyButton = new CtlButton("history", new CtlLocalizedText("LG_HEADER_HISTORIC"));
				historyButton.setStyle(1);
				historyButton.addActionListener(history_onClick);
				preButtons.add(historyButton);
			}
		}
	}

	/**
	 * The param map holds the treatment key, but abort_onClick builds its own navigation message
	 * and does not read this param.
	 */
	public void buildAbortAction() {
		com.galtefen.vdp.ui.framework.widgets.CtlButton button = new com.galtefen.vdp.ui.framework.widgets.CtlButton(
				"abort", new CtlLocalizedText("LG_CANCEL_REQUEST"));
		button.setStyle(2);
		buttons.add(button);
		HashMap<String, IStorageKey> msg = new HashMap<String, IStorageKey>();
		msg.put("treatment", getWorkflowInstanceKey());
		button.setParam(msg);
		button.addActionListener(abort_onClick);
	}

	public void buildReminderAction() {
		CtlButton button = new CtlButton("reminder", new CtlLocalizedText("LG_REMINDER_REQUEST"));
		button.setStyle(1);
		buttons.add(button);
		HashMap<String, IStorageKey> msg = new HashMap<String, IStorageKey>();
		msg.put("treatment", getWorkflowInstanceKey());
		button.setParam(msg);
		button.addActionListener(reminder_onClick);
	}

	public void buildCancelDelegationAction() {
		CtlButton button = new CtlButton("cancel_delegation", new CtlLocalizedText("LG_CANCEL_DELEGATION_BUTTON"));
		button.setStyle(2);
		buttons.add(button);
		HashMap<String, IStorageKey> msg = new HashMap<String, IStorageKey>();
		msg.put("treatment", getWorkflowInstanceKey());
		button.setParam(msg);
		button.addActionListener(cancelDelegation_onClick);
	}

	public void buildRefuseDelegationAction() {
		CtlButton button = new CtlButton("refuse_delegation", new CtlLocalizedText("LG_REFUSE_DELEGATION_BUTTON"));
		button.setStyle(2);
		buttons.add(button);
		HashMap<String, IStorageKey> msg = new HashMap<String, IStorageKey>();
		msg.put("treatment", getWorkflowInstanceKey());
		msg.put("activity", getTaskInstanceKey());
		button.setParam(msg);
		button.addActionListener(refuseDelegation_onClick);
	}

	public void buildDelegateTreatmentAction() {
		CtlButton button = new CtlButton("delegate_treatment",
				new CtlLocalizedText("LG_UNIT_DELEGATION_TREATMENT_BUTTON"));
		button.setStyle(1);
		buttons.add(button);
		HashMap<String, IStorageKey> msg = new HashMap<String, IStorageKey>();
		msg.put("treatment", getWorkflowInstanceKey());
		msg.put("activity", getTaskInstanceKey());
		button.setParam(msg);
		button.addActionListener(delegate_onClick);
	}

	public void buildDelegateTaskOnlyAction() {
		CtlButton button = new CtlButton("delegate_task", new CtlLocalizedText("LG_UNIT_DELEGATION_STAGE_BUTTON"));
		button.setStyle(1);
		buttons.add(button);
		HashMap<String, IStorageKey> msg = new HashMap<String, IStorageKey>();
		msg.put("treatment", getWorkflowInstanceKey());
		msg.put("activity", getTaskInstanceKey());
		button.setParam(msg);
		button.addActionListener(delegateTaskOnly_onClick);
	}

	/**
	 * Returns null when the controller has no workflow instance; getWorkflowInstanceKeyString
	 * relies on this to return null as well.
	 */
	public IStorageKey getWorkflowInstanceKey() {
		WorkflowInstance workflowInstance = docController.getWorkflowInstance();
		if (workflowInstance == null) {
			return null;
		}
		return workflowInstance.getId();
	}

	/**
	 * Adds one bottom button for each outgoing transition inlet of the current task's stage. A
	 * null task instance adds none.
	 */
	public void buildWActions(TaskInstance manualTaskInstance) {
		if (manualTaskInstance != null) {
			Task stage = manualTaskInstance.getTask();
			Iterator<TransitionInlet> enumTrans = VDPManagers.getGraphManager().getTransitionInletsByTask(stage)
					.iterator();
			while (enumTrans.hasNext()) {
				TransitionInlet transitionInlet = enumTrans.next();
				buildWorkflowAction(transitionInlet, manualTaskInstance);
			}
		}
	}

	/**
	 * The button name is the localized transition label, so hideWorkflowAction must be given that
	 * label. The param map carries the transition, activity, treatment and treatmentTable that
	 * transition_Onclick sends on.
	 */
	public void buildWorkflowAction(TransitionInlet transitionInlet, TaskInstance manualTaskInstance) {
		String label = getDynamicLabel(transitionInlet);
		CtlButton button = new CtlButton(label, new com.galtefen.vdp.ui.framework.widgets.CtlText(label));
		button.setStyle(3);
		wkButtons.add(button);
		HashMap<String, Object> msg = new HashMap<String, Object>();
		msg.put("transition", transitionInlet.getId());
		msg.put("activity", manualTaskInstance.getId());
		msg.put("treatment", getWorkflowInstanceKey());
		msg.put("treatmentTable", getContext().getParameterObject("treatmentTable"));
		button.setParam(msg);
		button.addActionListener(transition_onClick);
	}

	/**
	 * A button appears only when the task has an active mail form, fetched with type 3. Clicking
	 * saves, asks the before-send-information extension, and opens information_mail/create with
	 * the mail form and activity ids; errors are reported instead of being thrown.
	 */
	protected void buildInformationAction(final ManualTaskInstance taskInstance) {
		if (taskInstance != null) {
			TaskMailForm smf = VDPManagers.getFormManager().getTaskMailForm(taskInstance.getTask(), 3);
			if (smf != null && smf.isActive()) {
				CtlButton mailButton = new CtlButton("sendinformationmail",
						new com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText("LG_INFO_MAIL"));
				mailButton.setStyle(1);
				buttons.add(mailButton);
				mailButton.addActionListener(new ActionListener() {
					public void onClick(ActionEvent event) {
						try {
							if (form_onSave(false) && docController.fireExtensionOnBeforeSendInformation()) {
								NavigateContext ctx = new NavigateContext();
								ctx.setClassName("information_mail");
								ctx.setMethodName("create");
								if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE
										&& !getNavigator().isMobile()) {
									ctx.setPartName("lightbox");
								}
								java.util.Map<String, Object> mess = ctx.getParameterMap();

								mess.put("informationmailformkey", smf.getId());
								mess.put("activity", taskInstance.getId());
								mess.put("abstractDocument", CtlAbstractDocument.this);
								navigate(ctx);
							}
						} catch (Exception e) {
							Navigator.getNavigator().processErrors(e, true);
						}
					}
				});
			}
		}
	}

	/**
	 * Picks the mobile, print or edit header form of the workflow, then builds the header sub-form
	 * against the same controller as the body.
	 */
	public void buildHeaderSection(WorkflowInstance workflowInstance) {
		com.galtefen.vdp.form.domain.Form form = null;
		if (getNavigator().isMobile()) {
			form = VDPManagers.getFormManager().getWorkflowForm("HEADER_DOCUMENT_Mobile_Edit",
					workflowInstance.getWorkflow());
		} else {
			form = VDPManagers.getFormManager().getWorkflowForm(
					bPrintMode ? "HEADER_DOCUMENT_Print" : "HEADER_DOCUMENT_Edit", workflowInstance.getWorkflow());
		}
		this.header.build(this.docController, form);
	}

	public IStorageKey getTaskInstanceKey() {
		if (docController.getTaskInstance() != null) {
			return docController.getTaskInstance().getId();
		} else {
			return null;
		}
	}

	/**
	 * No section is created when there are no events, so render then has no history to add. Each
	 * row has step, decision, date, fulfiller, addressee (left blank when it equals the
	 * fulfiller), role and comments. Any Throwable is logged, and loading continues.
	 */
	public void buildHistorySection(WorkflowInstance workflowInstance, List<IResourceHistory.IEvent> actions) {
		try {
			if (actions == null || actions.isEmpty()) {
				return;
			}
			IFormatService userFormat = getNavigator().getRootNavigator().getUserFormat();
			historySection = new com.galtefen.vdp.ui.framework.widgets.CtlSection("section document-history");
			historySection.setLabel(getStaticString("LG_HEADER_HISTORIC"));
			historyView = new com.galtefen.vdp.ui.framework.widgets.CtlListView();
			historyView.setEditable(false);
			historyView.createColumn("LG_STEP", new com.galtefen.vdp.ui.framework.widgets.CtlText(
					getStaticString("LG_STEP")));
			historyView.createColumn("LG_DECISION", new com.galtefen.vdp.ui.framework.widgets.CtlText(
					getStaticString("LG_DECISION")));
			historyView.createColumn("LG_TAKENON", new com.galtefen.vdp.ui.framework.widgets.CtlText(
					getStaticString("LG_TAKENON")));
			historyView.createColumn("LG_BY", new com.galtefen.vdp.ui.framework.widgets.CtlText(getStaticString("LG_BY")));
			historyView.createColumn("LG_FOR",
					new com.galtefen.vdp.ui.framework.widgets.CtlText(getStaticString("LG_FOR")));
			historyView.createColumn("LG_WITHROLE", new com.galtefen.vdp.ui.framework.widgets.CtlText(
					getStaticString("LG_WITHROLE")));
			historyView.createColumn("LG_COMMENTS", new com.galtefen.vdp.ui.framework.widgets.CtlText(
					getStaticString("LG_COMMENTS")));
			for (IResourceHistory.IEvent actionDesc : actions) {
				String stageLabel = actionDesc.getSource();
				String actionLabel = actionDesc.getLabel(getLanguage());
				String roleLabel = actionDesc.getDoneBy();
				CtlListView.Item item = historyView
						.createItem(new com.galtefen.vdp.ui.framework.widgets.CtlText(stageLabel));
				historyView.createSubitem(new com.galtefen.vdp.ui.framework.widgets.CtlText(actionLabel), item);
				historyView.createSubitem(new com.galtefen.vdp.ui.framework.widgets.CtlText(ConverterService.convert(
						actionDesc.getDate(), userFormat, 1)), item);
				historyView.createSubitem(new com.galtefen.vdp.ui.framework.widgets.CtlText(ConverterService.convert(
						actionDesc.getFulfiller(), userFormat)), item);
				if (actionDesc.getAddressee() != null && !actionDesc.getAddressee().equals(actionDesc.getFulfiller())) {
					historyView.createSubitem(new com.galtefen.vdp.ui.framework.widgets.CtlText(ConverterService.convert(
							actionDesc.getAddressee(), userFormat)), item);
				} else {
					historyView.createSubitem(new com.galtefen.vdp.ui.framework.widgets.CtlText(null), item);
				}
				historyView.createSubitem(
						new com.galtefen.vdp.ui.framework.widgets.CtlText(ConverterService.convert(roleLabel, userFormat)), item);
				historyView.createSubitem(new com.galtefen.vdp.ui.framework.widgets.CtlText(actionDesc.getDescription()),
						item);
			}
			historySection.setContent(historyView);
		} catch (Throwable e) {
			log.error("EXCEPTION -> CtlAbstractDocument::buildHistorySection() - inside. " + e.getMessage());
		}
	}

	/**
	 * Any earlier section is cleared first. A new one is built only for two or more activities:
	 * the current one appears as plain text, and the others as links whose param is the instance
	 * id read by activity_onClick. Elements that are neither action, application nor decision
	 * instances are skipped.
	 */
	public void buildActivitySection(TaskInstance current, Collection<ManualTaskInstance> activities) {
		try {
			if (activitySection != null) {
				activitySection.clear();
				activitySection = null;
			}
			if (activities == null || activities.size() < 2) {
				return;
			}
			activitySection = new CtlSection("section document-activities");
			activitySection.setLabel(getStaticString("LG_ACTIVITIES"));
			if (getNavigator().isMobile()) {
				activityView = new CtlParagraphView();
			} else {
				activityView = new com.galtefen.vdp.ui.framework.widgets.CtlListView();
			}
			activityView.createColumn("LG_TITLE", new com.galtefen.vdp.ui.framework.widgets.CtlText(getStaticString("LG_TITLE")));
			Iterator<ManualTaskInstance> iter = activities.iterator();
			while (iter.hasNext()) {
				Object element = iter.next();

				if (element == null) {
					continue;
				}
				if ((element instanceof ActionTaskInstance) || (element instanceof ApplicationTaskInstance)) {
					ManualTaskInstance actionActivity = (ManualTaskInstance) element;
					Task stage = actionActivity.getTask();
					String label = getDynamicLabel(stage);
					boolean clickable = (current == null) || !current.equals(actionActivity);

					com.galtefen.vdp.ui.framework.foundation.Widget widget = null;
					if (clickable) {
						CtlHyperLink link = new CtlHyperLink(label, label);
						link.setParam(actionActivity.getId());
						link.addActionListener(activity_onClick);
						widget = link;
					} else {
						widget = new com.galtefen.vdp.ui.framework.widgets.CtlText(
								label);
					}
					activityView.createItem(widget);
				} else if (element instanceof DecisionTaskInstance) {
					DecisionTaskInstance decisionActivity = (DecisionTaskInstance) element;
					Task stage = decisionActivity.getTask();
					String label = null;
					// Decision stage labels are localized only when the stage supports it;
					// otherwise the raw stage name is shown.
					if (stage instanceof IDomainLocalizable) {
						label = getDynamicLabel(stage);
					} else {
						label = stage.getName();
					}
					boolean clickable = (current == null) || !current.equals(decisionActivity);

					com.galtefen.vdp.ui.framework.foundation.Widget widget = null;
					if (clickable) {
						CtlHyperLink link = new CtlHyperLink(label, label);
						link.setParam(decisionActivity.getId());
						link.addActionListener(activity_onClick);
						widget = link;
					} else {
						widget = new com.galtefen.vdp.ui.framework.widgets.CtlText(
								label);
					}
					activityView.createItem(widget);
				}
			}
			activitySection.setContent(activityView);
		} catch (Throwable e) {
			log.error("EXCEPTION -> CtlAbstractDocument::buildActivitySection() - inside. " + e.getMessage());
		}
	}

	// FORM CONTROLLERS

	protected void doBackToParent() {
		Object treatmentTable = getContext().getParameterObject("treatmentTable");
		if (treatmentTable != null) {
			close();
		} else {
			WorkflowInstance parentWorkflowInstance = (WorkflowInstance) docController
					.getContext("parentWorkflowInstance");
			if (parentWorkflowInstance != null) {
				close();
				NavigateContext context = new NavigateContext("treatment", "edit");
				context.setObjectName(parentWorkflowInstance.getId().toString());
				navigate(context);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected final void transition_Onclick(ActionEvent event) {
		HashMap<String, CtlAbstractDocument> msg = (HashMap<String, CtlAbstractDocument>) ((com.galtefen.vdp.ui.framework.foundation.Widget) event
				.getSource()).getParam();
		msg.put("abstractDocument", this);

		Object transitionKey = msg.get("transition");
		boolean checkMandatory = true;
		if (transitionKey != null) {
			TransitionInlet transitionInlet = VDPManagers.getGraphManager().getTransitionInlet(transitionKey);
			if (transitionInlet != null) {
				checkMandatory = !transitionInlet.isIgnoreMandatory();
			}
		}

		if (form_onSave(checkMandatory)
				&& docController.fireExtensionOnBeforeSubmit((IStorageKey) msg.get("transition"), true)) {
			parentScreen = getNavigator().getCurrentScreen();
			NavigateContext context = new NavigateContext(msg);
			context.setClassName("activity");
			context.setMethodName("transition");
			if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE
					&& !getNavigator().isMobile()) {
				context.setPartName("lightbox");
			}
			navigate(context);
		}
	}

	/**
	 * With save true, a failed save keeps the user on the current activity. The switch then
	 * forwards to treatment/edit with the new activity instead of pushing a new screen.
	 */
	public void activity_Change(final IStorageKey sActivityKey, boolean save) {
		if (save && !form_onSave(false)) {
			return;
		}

		HashMap<String, IStorageKey> msg = new HashMap<String, IStorageKey>();
		msg.put("treatment", getWorkflowInstanceKey());
		if (sActivityKey != null) {
			msg.put("activity", sActivityKey);
		}
		final com.galtefen.vdp.ui.framework.foundation.NavigateContext context = new NavigateContext(msg);
		context.setClassName("treatment");
		context.setMethodName("edit");
		getNavigator().forward(context);
	}

	public long getTimerMaxDelay() {
		return LOCK_REFRESH;
	}

	/**
	 * Refreshes the lock only while the controller holds it, and returns true so the timer keeps
	 * running. Any failure is rethrown as a FatalException.
	 */
	public boolean onTimer(long delta) {
		try {
			if (docController.hasLock()) {
				LockCache.refreshLock(getLockSessionId(), docController.getResource(), writableProperties,
						LockCache.getLockDelay());
			}
			return true;
		} catch (Exception e) {
			throw new FatalException(e);
		}
	}

	public void setInformation(String message) {
		this.information = message;
	}

	public void setDocumentTitleContainer(Container documentTitleContainer) {
		this.documentTitleContainer = documentTitleContainer;
	}

	/**
	 * If the resource changed since the lock was taken, the save is refused and the refresh timer
	 * stopped. Otherwise the properties are unlocked, fields backed up, validated and saved,
	 * relocked, and reloaded from the resource. Every failure path relocks, and restores fields
	 * once saving was attempted.
	 */
	public boolean form_onSave(boolean checkMandatory) {
		boolean retVal = true;

		if (lockLastModifiedDate != null && !lockLastModifiedDate.equals(docController.getResource().getModifiedDate())) {
			getNavigator().removeTimerListener(this);
			Navigator.getNavigator().getRootNavigator().showAlertBox(getStaticString("LG_SAVE_IMPOSSIBLE_PB_LOCK"));
			return false;
		} else {
			LockCache.unlock(getLockSessionId(), docController.getResource(), writableProperties);
			try {
				docController.backupModifiedFields();
				docController.setCheckingMandatory(checkMandatory);

				if (!docController.validate(checkMandatory)) {
					LockCache.lock(getLockSessionId(), getLoggedOnUser(), docController.getResource(), writableProperties,
							LockCache.getLockDelay());
					return false;
				}
				if (!docController.saveToResource()) {
					docController.restoreModifiedFields();
					LockCache.lock(getLockSessionId(), getLoggedOnUser(), docController.getResource(), writableProperties,
							LockCache.getLockDelay());
					return false;
				}
				LockCache.lock(getLockSessionId(), getLoggedOnUser(), docController.getResource(), writableProperties,
						LockCache.getLockDelay());
				docController.reLoadFromResource(true, true);
				retVal = true;
			} catch (Exception e) {
				// A data truncation anywhere in the exception's causes is reported with a
				// dedicated localized message instead of the raw exception.
				if (ExceptionUtils.find(e, java.sql.DataTruncation.class) != null) {
					getNavigator().processErrors(getStaticString("LG_DOCUMENT_DATATRUNCATION"), null, true);
				} else {
					getNavigator().processErrors(e, true);
				}
				docController.restoreModifiedFields();
				LockCache.lock(getLockSessionId(), getLoggedOnUser(), docController.getResource(), writableProperties,
						LockCache.getLockDelay());
				return false;
			} finally {
				// Mandatory checking is switched off again on every path, so later validations do
				// not inherit the transition's setting.
				docController.setCheckingMandatory(false);
			}
		}

		return retVal;
	}

	/**
	 * Lets a caller that saved the resource itself update the stored date, so the next form_onSave
	 * does not take its own save for someone else's.
	 */
	public void setLockLastModifiedDate() {
		try {
			if (docController.hasLock()) {
				lockLastModifiedDate = docController.getResource().getModifiedDate();
			}
		} catch (Exception e) {
			getNavigator().processErrors(e, true);
		}
	}

	public String getWorkflowInstanceKeyString() {
		IStorageKey key = getWorkflowInstanceKey();
		return key == null ? null : key.toString();
	}

	/**
	 * Releases the lock and timer, tells extensions the document is closing and reloads the
	 * controller from the resource. It then asks the table field or component that opened the
	 * document to refresh its row.
	 */
	public void beforeClose() {
		unLock();
		if (docController != null) {
			docController.fireExtensionOnClose();
			docController.reLoadFromResource(false, false);
		}
		Object treatmentTable = getContext().getParameterObject("treatmentTable");
		if (treatmentTable != null) {
			if (treatmentTable instanceof TreatmentTableField) {
				((TreatmentTableField) treatmentTable).refreshCoreDocuement(docController);
			} else if (treatmentTable instanceof WorkflowTableInputComponent) {
				((WorkflowTableInputComponent) treatmentTable).refreshCoreDocuement(docController);
			}
		}

	}

	/**
	 * Removes the remembered parent screen when a sub-screen recorded one; otherwise pops the top
	 * screen.
	 */
	public IScreen close() {
		beforeClose();
		if (parentScreen != null) {
			getNavigator().removeScreen(parentScreen);
		} else {
			getNavigator().popScreen();
		}
		return afterExit();
	}

	public void unLock() {
		if (docController != null) {
			docController.removeLock();
		}
		getNavigator().removeTimerListener(this);
	}

	/**
	 * Only the back-from-print event is handled; any other or empty parameter list is ignored.
	 */
	public void handleAction(Navigator navigator, String[] parameters) {
		if (parameters != null && parameters.length > 0) {
			String event = parameters[0];
			if (EVENT_ONBACKFROMPRINT.equals(event)) {
				this.evOnBackFromPrint.fire(null, true);
			}
		}
	}

	/**
	 * Simulates a click on the close button, so the unsaved-changes confirmation of form_onClose
	 * still applies.
	 */
	public void closeClient() {
		closeBtn.fireActionEvent(new ActionEvent(closeBtn, 1));
	}

	public CoreDocument getDocument() {
		return docController;
	}

	@Override
	public IProcessDocumentProvider getProvider() {
		return provider;
	}

	public CtlButton createButton(String name, com.galtefen.vdp.ui.framework.widgets.CtlText text, boolean isDefault,
			ActionListener listener) {
		CtlButton button = new CtlButton(name, text);
		initializeButton(button, isDefault, listener);
		return button;
	}

	public CtlNavigationButton createNavigationButton(String name, com.galtefen.vdp.ui.framework.widgets.CtlText text,
			boolean isDefault, ActionListener listener) {
		CtlNavigationButton button = new CtlNavigationButton(name, text);
		initializeButton(button, isDefault, listener);
		return button;
	}

	/**
	 * A default button gets the same " main" mode as saveAndCloseBtn; a null listener is allowed
	 * and adds nothing.
	 */
	private void initializeButton(CtlButton button, boolean isDefault, ActionListener listener) {
		if (isDefault) {
			button.setMode(" main");
		}
		if (listener != null) {
			button.addActionListener(listener);
		}
	}

	/**
	 * Looks the action up by the name it was built with, which for transition buttons is their
	 * localized label; an unknown name does nothing.
	 */
	public void hideWorkflowAction(String actionName) {
		INamedWidget widget = bottomButtonsContainer.get(actionName);
		if (widget != null && widget instanceof com.galtefen.vdp.ui.framework.foundation.Widget) {
			widget.setHidden(true);
		}
	}

	public void hideLocalAction(String actionName) {
		INamedWidget widget = topButtonsContainer.get(actionName);
		if (widget != null && widget instanceof com.galtefen.vdp.ui.framework.foundation.Widget) {
			widget.setHidden(true);
		}
	}

	public CustomSubFormController getBody() {
		return body;
	}

	public CustomSubFormController getHeader() {
		return header;
	}

	public com.galtefen.vdp.ui.framework.runtime.NamedContainer getTopButtonsContainer() {
		return topButtonsContainer;
	}

	public com.galtefen.vdp.ui.framework.runtime.NamedContainer getBottomButtonsContainer() {
		return bottomButtonsContainer;
	}

	public com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction getPrintBtn() {
		return printBtn;
	}

	public com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction getHelpBtn() {
		return helpBtn;
	}

	public com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction getBackToParentBtn() {
		return backToParentBtn;
	}

	/**
	 * Saves, checks the before-remind extension, remembers the current screen and opens
	 * document/remind, using the lightbox part for EASYSITE on non-mobile devices.
	 */
	public void onRemind() {
		if (form_onSave(false) && docController.fireExtensionOnBeforeRemind()) {
			parentScreen = getNavigator().getCurrentScreen();
			HashMap<String, Serializable> msg = new HashMap<String, Serializable>();
			((HashMap) msg).put("treatment", getWorkflowInstanceKey());
			((HashMap) msg).put("abstractDocument", CtlAbstractDocument.this);
			NavigateContext context = new NavigateContext(msg);
			context.setClassName("document");
			context.setMethodName("remind");
			if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE
					&& !getNavigator().isMobile()) {
				context.setPartName("lightbox");
			}
			navigate(context);
		}
	}

	/**
	 * Help action for non-EASYSITE desktop pages, rendered as a table cell that fires this
	 * widget's action event when clicked.
	 */
	public static class MainHelpButton extends com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction {

		private static final long serialVersionUID = 7200735494417445312L;

		public MainHelpButton() {
			super("Help");
		}

		public IWritable render() throws RenderException {
			String link = HTMLUtils.getHTMLAttrString(buildFireMessage(this, "1"));
			return new com.galtefen.vdp.ui.framework.template.TemplateToken("<td class=\"action-help postaction\" onclick=\""
					+ link + "\"></td>");
		}
	}

	public CtlAbstractAction getHelpButton() {
		return helpBtn;
	}

	public CtlAbstractAction getBackToParentButton() {
		return backToParentBtn;
	}

	public CtlAbstractAction getPrintButton() {
		return printBtn;
	}

}
