/*
 * Connects a form document's lifecycle to three sources: mapping subscriptions, custom-form
 * formulas, and an optional script whose callback functions are recorded as bit flags. init must
 * run before the other methods, because it loads the custom form, parses the mapping definition,
 * runs the script once and records which of the methodNames it defines. Each lifecycle hook goes
 * through callMethod, which calls the script only when that function's flag is set. isNotFalse
 * makes a missing function or a non-Boolean result count as "continue". onAfterLoad records which
 * fields have lists bound to other properties; isOnChangeSubscriptionOn and onFieldChanged then
 * use those maps, the formula tree and the change subscriptions to refresh lists, recompute fields
 * or show and hide fragments. The nested classes expose the form context to formula evaluation
 * under fixed key names.
 */
package com.galtefen.vdp.mapping.extensions;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.commons.formulas.FormulaTree;
import com.galtefen.commons.scripts.ScriptCode;
import com.galtefen.easysite.content.classes.CustomFormCache;
import com.galtefen.easysite.content.classes.CustomFormObject;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.exceptions.OperationFormulaException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.mapping.MappingDefinition;
import com.galtefen.vdp.mapping.MappingDispatcher;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.subscription.domain.Subscription;
import com.galtefen.vdp.subscription.domain.SubscriptionRule;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.document.FormContext;
import com.galtefen.vdp.ui.core.document.ScriptContext;
import com.galtefen.vdp.ui.core.document.extensions.IDocumentExtension;
import com.galtefen.vdp.ui.core.document.extensions.ILinkExtension;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.core.document.fields.IFieldControl;
import com.galtefen.vdp.ui.core.document.fields.LinkContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.FragmentComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.AjaxMultipleSelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.AjaxSingleSelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.workflow.classes.FormulaResource;
import com.galtefen.vdp.workflow.classes.ResourceFormulaContext;
import com.galtefen.vdp.workflow.classes.WorkflowInstanceFormulaContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State is filled in two steps: init sets the document, subscriptions, formulas and script, and
 * onAfterLoad fills the list-bind maps that change handling reads later.
 */
public class DefaultDocumentExtension implements IDocumentExtension, ILinkExtension, FormContext {

	private static final Logger LOGGER = Logger.getLogger(DefaultDocumentExtension.class);

	private static final long serialVersionUID = 6554646139215311070L;
	protected CoreDocument document;
	/**
	 * Raw list from MappingDefinition. It stays null when no definition is found, and release sets
	 * it back to null.
	 */
	protected ArrayList loadSubscriptions;
	/**
	 * Keyed by property name. Each value is cast to a Collection and passed to MappingDispatcher
	 * when that property changes.
	 */
	protected Hashtable changeSubscriptions;
	/**
	 * Maps a list field to the properties its list depends on, and is filled by
	 * cascadingListField. Nothing shown here removes entries, so a field stays registered until
	 * the extension is discarded.
	 */
	protected Map<CoreField, List<Property>> externalListsWithBinds = new HashMap<>();
	protected Map<CoreField, List<String>> storageListsWithBinds = new HashMap<>();
	protected Map<CoreField, List<String>> searchPredictiveWithBinds = new HashMap<>();
	/**
	 * Keys have the form "onChange:" + property name. Values are ArrayLists of script function
	 * names, which onFieldChanged calls in order.
	 */
	protected HashMap scriptHandlers;
	/**
	 * Created only when the mapping definition has a non-empty script. Without one, every flag
	 * stays clear and callMethod never reaches this context.
	 */
	protected ScriptContext scriptContext;
	protected FormulaTree formulaTree;
	/**
	 * Keyed by the names the formula tree reports as triggered. onFieldChanged treats each name as
	 * a fragment id first and as a field name otherwise.
	 */
	protected Map<String, Formula> listFieldFormula;
	protected CustomFormObject customFormObject;
	/**
	 * callBackFlags align bit flags indicating what methods are found in the
	 * script. One bit per method name indexed from methodNames array, shifted
	 * by one (bit 0 is not used by these methods).
	 */
	protected int callBackFlags = 0;

	/* Warning, below indices must match the methodNames array ! */
    public static final int ON_BEFORE_LOAD						=  0;
    /**
     * callMethod uses each constant twice, once to pick the flag bit and once to pick the script
     * function name. Renumbering a constant without moving its name would call the wrong function.
     */
    public static final int ON_AFTER_LOAD							=  1;
    public static final int IS_CHANGE_SUBSCRIPTION_ON			=  2;
    public static final int ON_FIELD_CHANGED		     			=  3;
    public static final int ON_BEFORE_SAVE						=  4;
    public static final int ON_AFTER_SAVE							=  5;
    public static final int ON_BEFORE_SUBMIT						=  6;
    public static final int ON_AFTER_SUBMIT						=  7;
    public static final int ON_BEFORE_CLOSE						=  8;
    public static final int ON_BEFORE_ABORT						=  9;
    public static final int ON_BEFORE_REMIND						= 10;
    public static final int ON_BEFORE_SEND_INFORMATION			= 11;
    public static final int ON_AFTER_SEND_INFORMATION				= 12;
    public static final int ON_BEFORE_CANCEL_DELEGATION			= 13;
    public static final int ON_AFTER_CANCEL_DELEGATION			= 14;
    public static final int ON_BEFORE_REFUSE_DELEGATION			= 15;
    public static final int ON_AFTER_REFUSE_DELEGATION			= 16;
    public static final int ON_BEFORE_DELEGATE					= 17;
    public static final int ON_AFTER_DELEGATE						= 18;
    public static final int ON_BEFORE_DELEGATE_TASK_ONLY			= 19;
    public static final int ON_AFTER_DELEGATE_TASK_ONLY			= 20;
    public static final int ON_AFTER_FIELD_CHANGED                = 21;

    /**
     * init compares these names exactly against the function names the script defines, so the
     * spelling in the script must match.
     */
    public static final String[] methodNames = {
    	"onBeforeLoad",
    	"onAfterLoad",
    	"isChangeSubscriptionOn",
    	"onFieldChanged",
    	"onBeforeSave",
    	"onAfterSave",
    	"onBeforeSubmit",
    	"onAfterSubmit",
    	"onBeforeClose",
    	"onBeforeAbort",
    	"onBeforeRemind",
        "onBeforeSendInformation",
        "onAfterSendInformation",
        "onBeforeCancelDelegation",
        "onAfterCancelDelegation",
        "onBeforeRefuseDelegation",
        "onAfterRefuseDelegation",
        "onBeforeDelegate",
        "onAfterDelegate",
        "onBeforeDelegateTaskOnly",
        "onAfterDelegateTaskOnly",
        "onAfterFieldChanged"
    };

	protected boolean loaded = false;

	/*--------------------------------------------------------------------------------
	 * IDocumentExtension Interface methods
	 * -------------------------------------------------------------------------------
	 */

	/**
	 * Initialize the document extension
	 */
	@Override
	public void init(final CoreDocument document) {
		// Stored first because the mapping definition, the formula context and every later hook
		// read this field.
		this.document = document;

		// Restore scroll
		final Navigator navigator = Navigator.getNavigator();
		// Runs only when a navigator exists and reports container type 2. The configured class
		// must begin with a dot: ".scroller" is applied, while "scroller" is only logged and
		// ignored.
		if (navigator != null && navigator.getContainerType() == 2) {
			final String pluginRestoreScroll = document.getCatalog().getConfiguration().getStringUserProperty("easysite.plugin.process.restorescroll.class");
			if (StringUtils.isNotEmpty(pluginRestoreScroll)) {
				if (StringUtils.startsWith(pluginRestoreScroll, ".")) {
					navigator.setScrollableCssClass(pluginRestoreScroll);
				}
				else {
					LOGGER.info("Easysite plugin process bad restore scroll class (need to starts with a .) : " + pluginRestoreScroll);
				}
			}
		}

		// Custom Forms
		customFormObject = CustomFormCache.getCustomFormObject(document.getForm());
		if (customFormObject != null) {
			formulaTree = customFormObject.getFormulaTree();
			listFieldFormula = customFormObject.getListFieldFormula();
		}

		try {
			//Let's parse the source to identify what subscription we have opened
			final MappingDefinition md = new MappingDefinition(this.document);
			// When no definition is found, subscriptions, handlers and script stay null, and every
			// script callback later returns null.
			if (md.getDefinition(this.document.getResourceDefinition())) {
				loadSubscriptions = md.getOnLoadSubscriptions();
				changeSubscriptions = md.getOnChangeSubscriptions();

				// Looking for script content
				final String script = md.getScript();
				scriptHandlers = md.getScriptHandlers();
				if (script != null && script.length() > 0) {
					// getBytes with a charset name can throw a checked encoding exception, which
					// reaches the catch below like any other failure.
					final byte[] code = script.getBytes("utf-8");
					if (code != null && code.length > 0) {
						scriptContext = new ScriptContext(this);
						// Running the script once defines its functions, so getFunctionNames can
						// report them on the next line.
						scriptContext.exec(ScriptCode.get(code, -1));
						final HashSet functions = scriptContext.getFunctionNames();
						// Sets or clears one flag per name. For example, a script that defines
						// "onAfterSave" (index 5) gets bit 6 set.
						for (int i = 0; i < methodNames.length; i++)
							setCallBackFlag(i, functions.contains(methodNames[i]));
					}
				}
			}

			// Hands the document's formula context to the current navigation when that navigation
			// can accept one.
			if (navigator != null && navigator.getCurrentNavigation() instanceof CtlAbstractNavigation) {
				((CtlAbstractNavigation)navigator.getCurrentNavigation()).setFormulaContext(document.getFormulaResource().getFormulaContext());
			}

		}
		catch (final Exception e) {
			// Any failure in the steps above, including parsing or running the script, becomes a
			// FatalException. Fields assigned before the failure keep their values.
			throw new FatalException(e);
		}
	}

	@Override
	public boolean onBeforeLoad() {
		loaded = true;

		// Clears the formula tree before load subscriptions are dispatched and before the script's
		// onBeforeLoad runs.
		if (formulaTree != null) {
			formulaTree.clearTree();
		}
		if (this.loadSubscriptions != null && this.loadSubscriptions.size() > 0) {
			/*dispatch to any extension classes subscribed on load*/
			this.onDocumentLoad(this.loadSubscriptions);
		}
		// When the script has no onBeforeLoad, callMethod returns null and isNotFalse turns that
		// into true, so loading goes on.
		return isNotFalse(callMethod(ON_BEFORE_LOAD, null));
	}

	/**
	 * Executes the form formulas, registers cascading lists and calls the script's onAfterLoad.
	 */
	@Override
	public boolean onAfterLoad() {
		if (document != null) {
			// Runs the custom form's formulas against the document's formula resource before any
			// list binds are recorded.
			document.executeFormula(customFormObject, document.getFormulaResource());
		}

		// Each CoreField with a property is checked twice: first for the list on its property,
		// then, for property type 3 with an Ajax selector, for the list named by the selector's
		// parameters.
		for (final Object f : document.getFields()) {
			if (f instanceof CoreField) {
				final CoreField field = (CoreField)f;
				if (field.getProperty() != null) {

					// We must check the type of lists then we subscribe for some events
					com.galtefen.vdp.lists.domain.List list = field.getProperty().getList();
					if (list != null) {
						cascadingListField(field, list);
					}

					if (field.getProperty().getType() == 3) {
						final Object selectComponent = field.getDefaultComponent();
						if (selectComponent instanceof AjaxMultipleSelectorInputComponent || selectComponent instanceof AjaxSingleSelectorInputComponent) {
							final SelectorInputComponent quickSelectComponent = (SelectorInputComponent)selectComponent;

							// First check from selectComponent parameter is list by WORKXXX name
							list = field.getDocument().getCatalog().getList(quickSelectComponent.getParameterString("listName"));
							if (list == null) {
								// Second check by uri
								list = field.getDocument().getCatalog().getList(quickSelectComponent.getParameterString("protocolUri"));
							}
							if (list != null) {
								// A field registered again with binds of the same kind replaces
								// its earlier map entry, because the map is keyed by the field.
								cascadingListField(field, list);
							}
						}
					}
				}
			}
		}

		return isNotFalse(callMethod(ON_AFTER_LOAD, null));
	}

	/**
	 * Check if list has external or storage list and associate to it.
	 * This is use to make cascading list.
	 */
	private void cascadingListField(final CoreField field, final com.galtefen.vdp.lists.domain.List list) {
		// Only list types 802 and 803 are recorded, and only when their bind list is not empty.
		// Any other type leaves the field out of both maps.
		if (list != null && list.getType() == 802) {
			final List<Property> binds = list.getExternalListBinds();

			if (!binds.isEmpty()) {
				externalListsWithBinds.put(field, binds);
			}

		}

		else
			if (list != null && list.getType() == 803) {
				final List<String> binds = list.getStorageListBinds();

				if (!binds.isEmpty()) {
					storageListsWithBinds.put(field, binds);
				}
			}
	}

	@Override
	public boolean isOnChangeSubscriptionOn(final ICoreField field) {
		boolean formulaTrigger = false;
		// A field that triggers a formula needs change events so onFieldChanged can recompute the
		// formulas that depend on it.
		if (formulaTree != null && formulaTree.getTriggerFields().contains(field.getPropertyName())) {
			formulaTrigger = true;
		}

		// fields bound to a cascading list always need the change notification
		for (final List<Property> binds : externalListsWithBinds.values()) {
			for (final Property bind : binds) {
				if (bind.getName().equals(field.getPropertyName()))
					return true;
			}
		}

		for (final List<String> binds : storageListsWithBinds.values()) {
			for (final String bindName : binds) {
				if (StringUtils.equals(bindName, field.getPropertyName()))
					return true;
			}
		}

		// The script is asked even when formulaTrigger is already true. Only a Boolean true
		// counts, so a missing function (null result) gives false.
		final boolean scriptResult = isTrue(callMethod(IS_CHANGE_SUBSCRIPTION_ON, new Object[] {
				field
		}));
		// The field is subscribed when any one source asks for it: a formula trigger, the script,
		// or a change subscription under its property name.
		return formulaTrigger || scriptResult || (changeSubscriptions != null && changeSubscriptions.containsKey(field.getPropertyName()));
	}

	@Override
	public void onFieldChanged(final ICoreField field) {

		if (formulaTree != null && formulaTree.getTriggerFields().contains(field.getPropertyName())) {
			// For each name the changed field triggers, the name is first tried as a fragment id
			// so the fragment is shown or hidden. Otherwise the field of that name gets the
			// formula's new value. A name with no formula is skipped.
			final Set<String> triggeredFields = formulaTree.getTriggeredFormula(field.getPropertyName());
			final FormulaResource formulaResource = document.getFormulaResource();
			for (final String triggeredField : triggeredFields) {
				final Formula formula = listFieldFormula.get(triggeredField);
				if (formula != null) {
					// look for corresponding fragment
					final FragmentComponent fragment = document.getFragmentDependency().getFragmentById(triggeredField);
					if (fragment != null) {
						try {
							fragment.showHide(document.getFragmentDependency(), formulaResource);
						}
						catch (final OperationFormulaException e) {
							// The error carries the fragment label as its message parameter. The
							// field branch below passes the field name instead.
							throw new VDocException("LG_EXECUTE_FORMULA_EXCEPTION", e, new String[] {
									fragment.getLabel()
							});
						}
					}
					else {
						// no fragment, so look for a field
						final ICoreField recalculateField = document.getFieldByName(triggeredField);
						if (recalculateField != null) {
							try {
								recalculateField.setValue(formula.execute(document.getFormulaResource()));
							}
							catch (final OperationFormulaException e) {
								throw new VDocException("LG_EXECUTE_FORMULA_EXCEPTION", e, new String[] {
										triggeredField
								});
							}
						}
					}
				}
			}
		}

		// Refreshes every list field whose binds include the changed property. A property listed
		// twice in one field's binds fires that field twice.
		for (final Map.Entry<CoreField, List<Property>> bindEntry : externalListsWithBinds.entrySet()) {
			for (final Property bind : bindEntry.getValue()) {
				if (bind.getName().equals(field.getPropertyName())) {
					bindEntry.getKey().fireOnListChanged();
				}
			}
		}

		for (final Map.Entry<CoreField, List<String>> bindEntry : storageListsWithBinds.entrySet()) {
			for (final String bindName : bindEntry.getValue()) {
				if (StringUtils.equals(bindName, field.getPropertyName())) {
					bindEntry.getKey().fireOnListChanged();
				}
			}
		}

		// When there are no change subscriptions (no mapping definition, or after release), the
		// method returns here. The script's onFieldChanged, the onChange handlers and
		// onAfterFieldChanged are then not called.
		if (changeSubscriptions == null) {
			return;
		}
		/**
		 * Do the dispatch to the subscription classes of the changed field
		 */
		MappingDispatcher.invokeMappingExtensionClass(document, field, (Collection)changeSubscriptions.get(field.getPropertyName()));

		// call also the script's onFieldChanged
		callMethod(ON_FIELD_CHANGED, new Object[] {
				field
		});

		if (scriptHandlers != null) {
			// Handlers run in list order and each receives the changed field as its only argument.
			// Their return values are ignored.
			final ArrayList handlers = (ArrayList)scriptHandlers.get("onChange:" + field.getPropertyName());
			if (handlers != null) {
				for (int i = 0; i < handlers.size(); i++) {
					scriptContext.call((String)handlers.get(i), new Object[] {
							field
					});
				}
			}
		}
		
		// Runs last, after the subscriptions, the script's onFieldChanged and the per-field
		// handlers.
		callMethod(ON_AFTER_FIELD_CHANGED, new Object[] {field});

	}

	public void onDocumentLoad(final Collection subscriptions) {
		// Dispatches the stored load subscriptions with a null field, because no single field is
		// involved at load time.
		MappingDispatcher.invokeMappingExtensionClass(document, null, loadSubscriptions);
	}

	@Override
	public boolean onBeforeSave() {
		// The script's onBeforeSave receives one argument: whether the document is checking
		// mandatory fields.
		Object[] args = new Object[] {
				new Boolean(document.isCheckingMandatory())
		};
		return isNotFalse(callMethod(ON_BEFORE_SAVE, args));
	}

	@Override
	public boolean onAfterSave() {
		return isNotFalse(callMethod(ON_AFTER_SAVE, null));
	}

	@Override
	public boolean onBeforeSubmit(final IStorageKey actionKey) {
		// The action key is not passed on, so the script's onBeforeSubmit is called with no
		// arguments.
		return isNotFalse(callMethod(ON_BEFORE_SUBMIT, null));
	}
	
	@Override
	public boolean onAfterSubmit(final IStorageKey actionKey) {
		return isNotFalse(callMethod(ON_AFTER_SUBMIT, null));
	}
	
	@Override
	public boolean onBeforeClose() {
		return isNotFalse(callMethod(ON_BEFORE_CLOSE, null));
	}

	@Override
	public boolean onBeforeAbort() {
		return isNotFalse(callMethod(ON_BEFORE_ABORT, null));
	}

	@Override
	public boolean onBeforeRemind() {
		return isNotFalse(callMethod(ON_BEFORE_REMIND, null));
	}

	@Override
	public boolean onBeforeSendInformation() {
		return isNotFalse(callMethod(ON_BEFORE_SEND_INFORMATION, null));
	}

	@Override
	public boolean onAfterSendInformation() {
		return isNotFalse(callMethod(ON_AFTER_SEND_INFORMATION, null));
	}

	@Override
	public boolean onBeforeCancelDelegation() {
		return isNotFalse(callMethod(ON_BEFORE_CANCEL_DELEGATION, null));
	}

	@Override
	public boolean onAfterCancelDelegation() {
		return isNotFalse(callMethod(ON_AFTER_CANCEL_DELEGATION, null));
	}

	@Override
	public boolean onBeforeRefuseDelegation() {
		return isNotFalse(callMethod(ON_BEFORE_REFUSE_DELEGATION, null));
	}

	@Override
	public boolean onAfterRefuseDelegation() {
		return isNotFalse(callMethod(ON_AFTER_REFUSE_DELEGATION, null));
	}

	@Override
	public boolean onBeforeDelegate() {
		return isNotFalse(callMethod(ON_BEFORE_DELEGATE, null));
	}

	@Override
	public boolean onAfterDelegate() {
		return isNotFalse(callMethod(ON_AFTER_DELEGATE, null));
	}

	@Override
	public boolean onBeforeDelegateTaskOnly() {
		return isNotFalse(callMethod(ON_BEFORE_DELEGATE_TASK_ONLY, null));
	}

	@Override
	public boolean onAfterDelegateTaskOnly() {
		return isNotFalse(callMethod(ON_AFTER_DELEGATE_TASK_ONLY, null));
	}

	/**
	 * Does nothing. The script's onAfterFieldChanged is reached through the final callMethod call
	 * in onFieldChanged instead.
	 */
	@Override
	public void onAfterFieldChanged(ICoreField field) {
	}

	@Override
	public void release() {
		// Clears the document and subscription references. The maps, formulas and script context
		// are not touched here.
		document = null;
		loadSubscriptions = null;
		changeSubscriptions = null;
	}

	/*--------------------------------------------------------------------------------
	 * ILinkExtension Interface methods
	 * -------------------------------------------------------------------------------
	 */


	public boolean onCreate(final LinkContext linkCtx) {
		// Copies values from the source table field's document into a newly created linked
		// document, following subscriptions between the two resource definitions. Only rules with
		// event 0 and command 0 are handled.
		final IFieldControl srcField = linkCtx.getTableField();
		final ResourceDefinition srcRT = srcField.getField().getDocument().getResourceDefinition();
		final CoreDocument linkedDC = linkCtx.getLinkedDocument();
		final ResourceDefinition linkedRT = linkCtx.getLinkedResourceDefinition();
		for (final Subscription subscription : VDPManagers.getSubscriptionManager().getSubscriptionByDefinitions(srcRT, linkedRT)) {
			for (final SubscriptionRule rule : subscription.getRules()) {
				// on create event
				if (rule.getEvent() == 0) {
					switch (rule.getCommand()) {
						// copy command
						case 0: {
							// A rule with no source or destination property looks up a field by a
							// null name. When no field is found, nothing is copied.
							Object srcValue = null;
							final Property propSrc = rule.getPropertySource();
							String propSrcName = null;
							if (propSrc != null) {
								propSrcName = propSrc.getName();
							}
							final ICoreField fieldSrc = srcField.getField().getDocument().getFieldByName(propSrcName);
							if (fieldSrc != null) {
								srcValue = fieldSrc.getValue();
							}

							final Property propDst = rule.getPropertyDestination();
							String propDstName = null;
							if (propDst != null) {
								propDstName = propDst.getName();
							}
							final ICoreField fieldDst = linkedDC.getFieldByName(propDstName);
							// Null source values are never copied, so the destination field keeps
							// whatever value it already has.
							if (fieldDst != null && srcValue != null) {
								fieldDst.copyValue(srcValue);
							}
							break;
						}
					}

				}
			}
		}
		// Always returns true; the copy rules cannot stop the link from being created.
		return true;
	}

	/*-----------------------------------------------------------
	 * Script callback flag methods
	 * ----------------------------------------------------------
	 */

	protected boolean getCallBackFlag(final int method) {
		// The method index is shifted by one bit. For example, ON_BEFORE_LOAD (0) tests bit 1,
		// which is a mask of 2.
		return (callBackFlags & (1 << (method + 1))) != 0;
	}

	protected void setCallBackFlag(final int method, final boolean value) {
		// Setting ORs the bit in and clearing ANDs with its complement, so the other flags are
		// left unchanged.
		if (value)
			callBackFlags |= (1 << (method + 1));
		else
			callBackFlags &= ~(1 << (method + 1));
	}

	public Object callMethod(final int method, final Object[] args) {
		Object result = null;
		// When the flag is clear, the script is not called and null is returned. A null args array
		// is passed to the script unchanged.
		if (getCallBackFlag(method))
			result = scriptContext.call(methodNames[method], args);

		return result;
	}

	protected static boolean isNotFalse(final Object obj) {
		// Returns false only for Boolean false: null gives true, the String "no" gives true, and
		// Boolean.FALSE gives false.
		return (!(obj instanceof Boolean) || ((Boolean)obj).booleanValue());
	}

	protected static boolean isTrue(final Object obj) {
		// Returns true only for Boolean true, so null or any non-Boolean result gives false.
		return (obj instanceof Boolean && ((Boolean)obj).booleanValue());
	}

	@Override
	public Object get(final String name, FormContext finalContext) {
		// allow to know final form context which is 'this form' of formula context
		if (finalContext == null)
			finalContext = this;

		// The reserved name "_finalcontext" returns the final context itself instead of looking it
		// up in the document context.
		if ("_finalcontext".equals(name))
			return finalContext;
		return document.getContext().get(name, finalContext);
	}

	@Override
	public Object get(final String name) {
		// Looks the name up in the document's own context, with no final context passed along.
		return document.getContext().get(name);
	}

	/**
	 * Context used by document process on resource or workflow one
	 */
	public static class DocumentProcessResourceFormulaContext extends ResourceFormulaContext {

		private static final long serialVersionUID = 3163267519357032156L;

		/**
		 * Returned for the "formContext" key, which is registered only when this is not null.
		 */
		protected FormContext formContext;

		public final static String FORMCONTEXT = "formContext";

		public DocumentProcessResourceFormulaContext(final IUser user, final IResource resource, final FormContext formContext) {
			super(user, resource);
			this.formContext = formContext;
			if (this.formContext != null)
				addKey(FORMCONTEXT);
		}

		@Override
		public Object getObject(final String propertyPrefix) {
			// Any prefix other than "formContext" is handled by the parent context.
			if (FORMCONTEXT.equals(propertyPrefix)) {
				return formContext;
			}
			return super.getObject(propertyPrefix);
		}
	}

	/**
	 * Context used by document process on resource or workflow one
	 */
	public static class DocumentProcessWorkflowInstanceFormulaContext extends WorkflowInstanceFormulaContext {

		private static final long serialVersionUID = 1L;

		protected FormContext formContext;

		public final static String FORMCONTEXT = "formContext";
		public final static String IREQUEST = "iRequest";

		public DocumentProcessWorkflowInstanceFormulaContext(final IUser user, final IWorkflowInstance iworkflowInstance,
				final FormContext formContext) {
			super(user, iworkflowInstance);
			this.formContext = formContext;
			// The form-related keys are registered only when a form context exists, because each
			// one is read through it.
			if (this.formContext != null) {
				addKey(FORMCONTEXT);
				addKey("iContext");
				addKey("iTaskInstance");
				addKey("iTask");
				addKey("language");
			}
			// "iRequest" is always registered. Without a navigator, lookups for it fall through to
			// the parent context.
			addKey(IREQUEST);
		}

		@Override
		public Object getObject(final String propertyPrefix) {
			// Each matched key returns a value from its source when that source exists. Otherwise
			// the break passes the lookup on to the parent context below.
			switch (propertyPrefix) {
				case FORMCONTEXT:
					return formContext;
				case IREQUEST:
					if (Navigator.getNavigator() != null) {
						return Navigator.getNavigator().getExecutionContext().getRequest();
					}
					break;
				case "iContext":
					// These four keys are passed through to the form context under the same name.
					if (formContext != null) {
						return formContext.get("iContext");
					}
					break;
				case "iTaskInstance":
					if (formContext != null) {
						return formContext.get("iTaskInstance");
					}
					break;
				case "iTask":
					if (formContext != null) {
						return formContext.get("iTask");
					}
					break;
				case "language":
					if (formContext != null) {
						return formContext.get("language");
					}
					break;
			}
			// Reached for unmatched keys, and for matched keys whose source (the navigator or the
			// form context) is missing.
			return super.getObject(propertyPrefix);
		}
	}
}
