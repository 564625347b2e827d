/*
 * Builds and drives a custom form inside a document. build() looks up the form's cached block
 * definition, turns it into a widget tree, registers extension classes and runs the form's script,
 * so that script functions whose names appear in methodNames become document event callbacks.
 * Widgets and raw strings gathered in entries are rendered in order by a writer chosen from the
 * container family, and the same list is walked for editability, refresh, focus and view lookup.
 * Buttons get save, save-and-close, reset or script-evaluating listeners that branch on the owning
 * document's container type. Scripts reach back into the controller through get(), which exposes
 * show and setHtml callables that act on named fragments. docController stays null until build()
 * runs with a non-null form.
 */
package com.galtefen.vdp.ui.core.document;

import com.galtefen.commons.scripts.ScriptCode;
import com.galtefen.easysite.classes.EasySitePageHelper;
import com.galtefen.easysite.content.classes.CustomFormCache;
import com.galtefen.easysite.content.classes.CustomFormObject;
import com.galtefen.easysite.content.definitions.BlockDefinition;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.ui.IBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.ui.core.document.extensions.IDocumentExtension;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.core.providers.base.AbstractFormProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractWizardProvider;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractResource;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlImageButton;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts.FormSectionBlock;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.FragmentComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.ButtonComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.CommentInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SubFormIncludeComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.html.HtmlCodeComponent;
import com.galtefen.vdp.ui.framework.writers.CtlCustomSubFormControllerWriter;
import com.galtefen.vdp.ui.framework.writers.ICustomSubFormControllerWriter;
import com.galtefen.vdp.ui.framework.writers.easysite.CtlBlockCustomSubFormControllerWriter;
import com.galtefen.vdp.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class CustomSubFormController extends Widget implements FormContext {

    private static final long serialVersionUID = 1L;

    /**
     * Ordered content of the form, mixing IWidget instances and plain String fragments; render()
     * writes them in this order, and setEditable, refresh, setFocusOnFirstField and getViews walk
     * it too.
     */
    protected List<Object> entries;

    /**
     * Owning document, set by build() only when the form is non-null; save, reset, field
     * registration and context lookups all go through it.
     */
    protected CoreDocument docController;

    /**
     * Copied from the document context entry "showHelpButton" in build(); a missing or
     * non-Boolean-true value leaves help buttons off.
     */
    protected boolean canAddHeldButton;

    /**
     * Created by build() for non-preview forms; it runs the form script, evaluates script-button
     * code and answers callMethod.
     */
    protected ScriptContext scriptContext;

    // Extension forwarding the document events to the form script
    protected IDocumentExtension documentExtension = null;

    /**
     * Cached form script bytes; getScript() fills it from the block only when it is empty, and
     * clear() resets it so each build() loads the script again.
     */
    protected byte[] scriptCode = null;

    /**
     * When true, build() forces every section to the "alwaysdisplay" task and skips script,
     * extension and formula setup.
     */
    protected boolean previewForm = false;

    /**
     * Every FormSectionBlock found in the built widget tree, or null if no root block was ever
     * built.
     */
    protected List<FormSectionBlock> sections = null;

    public CustomSubFormController() {
        entries = new ArrayList<Object>();
    }

    public void addEntry(IWidget ctrl) {
        entries.add(ctrl);
    }

    /**
     * Works only once build() has set a document that has a fragment dependency; otherwise the
     * call does nothing.
     */
    public void show(String name, boolean value) {
        if (this.docController != null && this.docController.getFragmentDependency() != null) {
            List<FragmentComponent> fragmentComponents = this.docController.getFragmentDependency().getFragmentsByName(name);
            for (FragmentComponent fragmentComponent : fragmentComponents) {
                fragmentComponent.setShowSDK(value);
            }

            // The second pass runs only after every fragment of that name has its flag, so each
            // showHide call already sees the new value on all of its siblings.
            for (FragmentComponent fragmentComponent : fragmentComponents) {
                fragmentComponent.showHide(this.docController.getFragmentDependency(), this.docController.getFormulaResource());
            }
        }
    }

    /**
     * Replaces the child widgets of each fragment with this name by one HtmlCodeComponent holding
     * the given markup. The new component goes into the parent block of the fragment's first
     * child, at that child's old index. Example: children at indexes 3 and 4 of a block are
     * removed, then the HTML component is inserted at index 3, so it sits where the fragment used
     * to start.
     */
    public void setHtml(String name, String html) {
        if (this.docController != null && this.docController.getFragmentDependency() != null) {
            List<FragmentComponent> fragmentComponents = this.docController.getFragmentDependency().getFragmentsByName(name);
            // An unknown fragment name is an error rather than a silent no-op, unlike show().
            if (fragmentComponents.isEmpty()) {
                throw new VDocException("LG_CUSTOM_SUB_FORM_SETHTML_FRAGMENT_UNKNOW_FRAGMENT_EXCEPTION", new String[]{name});
            }
            for (FragmentComponent fragmentComponent : fragmentComponents) {
                // A fragment with no children is left unchanged, because there is no position in
                // which to put the HTML.
                if (fragmentComponent.getChildren().size() > 0) {
                    IBlock targetedParentBlock = null;
                    int targetedWidgetIndexInBLock = -1;

                    boolean isFirstWidget = true;
                    for (IWidget widget : fragmentComponent.getChildren()) {
                        if (isFirstWidget) {
                            targetedParentBlock = widget.getParentBlock();
                            // Position and parent are taken from the first child before any
                            // removal, so the index still refers to the list as it was.
                            targetedWidgetIndexInBLock = targetedParentBlock.getChildren().indexOf(widget);
                            isFirstWidget = false;
                        }
                        // Each child is removed from its own parent block, which may not be the
                        // block that was recorded above.
                        widget.getParentBlock().getChildren().remove(widget);
                    }

                    fragmentComponent.getChildren().clear();
                    if (targetedParentBlock != null && targetedWidgetIndexInBLock >= 0) {
                        HtmlCodeComponent htmlCodeComponent = new HtmlCodeComponent();
                        // The random UUID with dashes removed gives the inserted component a fresh
                        // id made only of hex digits.
                        htmlCodeComponent.setId(StringUtils.replaceAll(UUID.randomUUID().toString(), "-", ""));
                        htmlCodeComponent.setContent(html);
                        List<IWidget> widgetChildrenFromParentBlock = targetedParentBlock.getChildren();
                        widgetChildrenFromParentBlock.add(targetedWidgetIndexInBLock, htmlCodeComponent);
                        // The parent link and the fragment's child list are both set, so a later
                        // setHtml or show on the same name finds and replaces this component.
                        htmlCodeComponent.setParentBlock(targetedParentBlock);
                        fragmentComponent.addChild(htmlCodeComponent);
                    }
                }
            }
        }
    }

    public void addEntry(String entry) {
        entries.add(entry);
    }

    /**
     * Resolves the property name under which the input is registered with the document. Comment
     * inputs always map to "sys_Comment" whatever their own property, and inputs with no property
     * fall back to "tmp_sysTemporary", so the document never sees an empty name.
     */
    public void addFieldControl(BaseInputComponent inputComponent, boolean isEditable, boolean isMandatory) {
        String propertyName = inputComponent.getPropertyName();
        if (inputComponent instanceof CommentInputComponent) {
            propertyName = "sys_Comment";
        }
        if (StringUtils.isEmpty(propertyName)) {
            propertyName = "tmp_sysTemporary";
        }

        docController.addFieldControl(propertyName, inputComponent, isEditable, isMandatory);
    }

    /**
     * Adds a section help image button only when the id is non-empty, build() has set a document
     * and the context enabled help buttons. In the EASYSITE container family no button is added at
     * all.
     */
    public void addHelpButton(String helpid) {
        if (helpid != null && helpid.length() > 0 && docController != null && canAddHeldButton) {
            CtlAbstractAction button = null;

            if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
                return;
            } else {
                button = new CtlImageButton(helpid, "skins/$skins$/images/mandatory/button_sectionhelp.gif");
            }
            button.setParam(helpid);

            // The click listener is attached only for CtlAbstractDocument containers; for any
            // other container the button is still added but has no listener.
            if (docController.getContainer() instanceof CtlAbstractDocument) {
                button.addActionListener(((CtlAbstractDocument) docController.getContainer()).form_onSectionHelpButtonClick);
            }

            addEntry(button);
        }
    }

    /**
     * A button whose component has a non-empty type gets a built-in listener; a button with no
     * type instead runs its param as script code when clicked.
     */
    public void addButton(ButtonComponent buttonComponent) {
        if (buttonComponent != null && buttonComponent.getButton() != null) {
            if (StringUtils.isNotEmpty(buttonComponent.getType())) {
                addSpecialButton(buttonComponent.getButton(), buttonComponent.getType());
            } else {
                addScriptButton(buttonComponent.getButton());
            }
        }
    }

    public String getHelpIconMessageDocument() {
        return (String) this.docController.getContext("helpMessagePosition");
    }

    /**
     * Only "saveandclose", "save" and "reset" are recognised; any other type leaves the button
     * with no listener.
     */
    private void addSpecialButton(CtlButton button, String type) {
        if (type.equals("saveandclose")) {
            button.addActionListener(saveandcloseButtonListener);
        } else if (type.equals("save")) {
            button.addActionListener(saveButtonListener);
        } else if (type.equals("reset")) {
            button.addActionListener(resetButtonListener);
        }
    }

    private void addScriptButton(CtlButton button) {
        button.addActionListener(onScriptButton);
    }

    /**
     * Branches on the container class in this order and stops at the first match: form providers
     * save, wizards move to the next step, documents save and stay open, and resources save and
     * close when the save succeeds.
     */
    private ActionListener saveButtonListener = new ActionListener() {
        private static final long serialVersionUID = 1L;

        public void onClick(ActionEvent event) {
            if (docController.getContainer() instanceof AbstractFormProvider) {
                ((AbstractFormProvider) docController.getContainer()).getForm().onSave();
            } else if (docController.getContainer() instanceof AbstractWizardProvider) {
                ((AbstractWizardProvider) docController.getContainer()).getWizard().goNext();
            } else if (docController.getContainer() instanceof CtlAbstractDocument) {
                ((CtlAbstractDocument) docController.getContainer()).form_onSave(false);
            } else if (docController.getContainer() instanceof CtlAbstractResource) {
                // Save the document object
                if (((CtlAbstractResource) docController.getContainer()).form_onSave(true)) {
                    // Close the BO window
                    ((CtlAbstractResource) docController.getContainer()).close();
                }
            }
        }
    };

    /**
     * Matches the save listener except for CtlAbstractDocument, where the document is now closed
     * once form_onSave(false) reports success.
     */
    private ActionListener saveandcloseButtonListener = new ActionListener() {
        private static final long serialVersionUID = 1L;

        public void onClick(ActionEvent event) {
            if (docController.getContainer() instanceof AbstractFormProvider) {
                ((AbstractFormProvider) docController.getContainer()).getForm().onSave();
            } else if (docController.getContainer() instanceof AbstractWizardProvider) {
                ((AbstractWizardProvider) docController.getContainer()).getWizard().goNext();
            } else if (docController.getContainer() instanceof CtlAbstractDocument) {
                if (((CtlAbstractDocument) docController.getContainer()).form_onSave(false)) {
                    ((CtlAbstractDocument) docController.getContainer()).close();
                }
            } else if (docController.getContainer() instanceof CtlAbstractResource) {
                // Save the document object
                if (((CtlAbstractResource) docController.getContainer()).form_onSave(true)) {
                    // Close the BO window
                    ((CtlAbstractResource) docController.getContainer()).close();
                }
            }
        }
    };

    /**
     * Form providers reset themselves; documents and resources reload from their resource with
     * both flags false; a wizard container gets no reset.
     */
    private ActionListener resetButtonListener = new ActionListener() {
        private static final long serialVersionUID = 1L;

        public void onClick(ActionEvent event) {
            if (docController.getContainer() instanceof AbstractFormProvider) {
                ((AbstractFormProvider) docController.getContainer()).reset();
            } else if (docController.getContainer() instanceof CtlAbstractDocument) {
                docController.reLoadFromResource(false, false);
            } else if (docController.getContainer() instanceof CtlAbstractResource) {
                docController.reLoadFromResource(false, false);
            }
        }
    };

    /**
     * The clicked widget's param is taken as script source and evaluated in the form's script
     * context; nothing runs when there is no script context or the param is not a String.
     */
    protected ActionListener onScriptButton = new ActionListener() {
        private static final long serialVersionUID = 1L;

        public void onClick(ActionEvent event) {
            Object code = ((Widget) event.getSource()).getParam();
            if (scriptContext != null && code != null && code instanceof String) {
                scriptContext.eval((String) code);
            }
        }
    };

    /**
     * Only entries that are themselves input widgets or input components change; blocks and string
     * entries are skipped, including any inputs nested inside blocks.
     */
    public void setEditable(boolean editable) {
        for (int i = 0; i < entries.size(); ++i) {
            Object obj = entries.get(i);
            if (obj instanceof CtlInputWidget) {
                ((CtlInputWidget) obj).setEditable(editable);
            } else if (obj instanceof BaseInputComponent) {
                ((BaseInputComponent) obj).setEditable(editable);
            }
        }
    }

    /**
     * Returns the cached script when it is non-empty, otherwise loads the block's script and
     * caches it only when that script has content, so an empty result is looked up again on the
     * next call.
     */
    private byte[] getScript(IBlock block) throws UnsupportedEncodingException {

        if (getScriptCode() == null || getScriptCode().length == 0) {
            byte[] code = EasySitePageHelper.getBlockScriptCode(block);
            if (code != null && code.length > 0) {
                setScriptCode(code);
            }
        }

        return getScriptCode();
    }

    /***
     * Remove duplicate display to the editing CustomForm (alwaysdisplay section)
     */
    public void preparePreview() {
        // The script is dropped first, so a preview neither reuses a cached script nor runs one,
        // and every section is then forced visible.
        clearScript();
        removeDisplay();
    }

    private void clearScript() {
        setScriptCode(null);
    }

    /**
     * Marks each section entry, and every section nested in any block entry, as displayed;
     * non-block entries are skipped.
     */
    private void removeDisplay() {
        for (Object entry : entries) {
            if (entry instanceof IBlock) {
                if (entry instanceof FormSectionBlock) {
                    ((FormSectionBlock) entry).setDisplayed(true);
                }

                for (IWidget subSection : ((IBlock) entry).getChildrenRecursively(FormSectionBlock.class)) {
                    ((FormSectionBlock) subSection).setDisplayed(true);
                }
            }
        }
    }

    /**
     * Gives the block, if it is a section, and every section nested in it the "alwaysdisplay"
     * task; build() calls this before initCustomForm so the sections are set up with that task.
     */
    private void setAlwaysDisplaySectionTask(IBlock block) {
        if (block instanceof FormSectionBlock) {
            ((FormSectionBlock) block).setTask("alwaysdisplay");
        }

        for (IWidget subSection : block.getChildrenRecursively(FormSectionBlock.class)) {
            ((FormSectionBlock) subSection).setTask("alwaysdisplay");
        }
    }

    /**
     * Empties the entry list and the cached script; other state such as sections and callback
     * flags is left as it is.
     */
    public void clear() {
        entries.clear();

        clearScript();
    }

    /**
     * Rebuilds the form from scratch: entries and script are cleared first, and with a null form
     * nothing else happens. Any exception raised on the way is wrapped in a VDocException.
     */
    public void build(CoreDocument docController, Form form) {
        clear();

        try {
            if (form != null) {
                this.docController = docController;

                Boolean showHelpButton = (Boolean) this.docController.getContext("showHelpButton");
                this.canAddHeldButton = (showHelpButton != null && showHelpButton.booleanValue());

                // The block tree comes from the custom form cache; when the cache has no object or
                // no root block, widget stays null and no sections are collected.
                CustomFormObject customFormObject = CustomFormCache.getCustomFormObject(form);
                IBlock widget = null;

                if (customFormObject != null) {
                    // Parse the block definition added to the cache
                    BlockDefinition rootBlock = customFormObject.getRootBlock();

                    if (rootBlock != null) {
                        widget = EasySitePageHelper.getFormWidget(rootBlock, form);

                        if (this.isPreviewForm()) {
                            setAlwaysDisplaySectionTask(widget);
                        }

                        // The controller passes itself, so the initialisation can add entries and
                        // field controls back into it.
                        EasySitePageHelper.initCustomForm(widget, customFormObject, this, docController);

                        // Parse the block widget to find all the parsed section
                        sections = EasySitePageHelper.getWidgetsFromBlock(widget, FormSectionBlock.class);
                    }
                }

                // Preview forms stop here and get no extensions, script or formula resource.
                if (!isPreviewForm()) {
                    // Add the extension class to the current presentation
                    this.docController.getExtensionMap().addExtensionClasses(form.getExtensionClass());

                    // Parse every sub form
                    List<SubFormIncludeComponent> subForms = EasySitePageHelper.getWidgetsFromBlock(widget,
                            SubFormIncludeComponent.class);

                    // Each sub-form's extension classes are added as well, and each of its fields
                    // that has a service is bound to the sub-form's Form, so the service lookup
                    // uses the sub-form definition instead of the outer form.
                    for (SubFormIncludeComponent subFormComponent : subForms) {
                        if (subFormComponent.getForm() != null) {
                            this.docController.getExtensionMap().addExtensionClasses(subFormComponent.getForm().getExtensionClass());
                        }

                        for (IWidget subFormWidget : subFormComponent.getSubFormWidget().getChildrenRecursively()) {
                            if (subFormWidget instanceof BaseFieldComponent && ((BaseFieldComponent) subFormWidget).isHasService()) {
                                ICoreField coreFiel = (ICoreField) this.docController.getAbstractFieldByName(((BaseFieldComponent) subFormWidget).getPropertyName());

                                // We change the form definition, so we can use the service
                                // defined on the subform
                                coreFiel.setForm(subFormComponent.getForm());
                            }
                        }
                    }

                    // The script context is created before the code runs, so script-button code
                    // and callbacks have a context even when the form has no script.
                    scriptContext = new ScriptContext(this);

                    byte[] code = getScript(widget);
                    if (code != null && code.length > 0) {
                        // After the script has run, only functions it actually defined set their
                        // callback bit; for example, a script that defines only onBeforeSave sets
                        // bit 5, and every other callback stays off.
                        scriptContext.exec(ScriptCode.get(code, -1));
                        HashSet<String> functions = scriptContext.getFunctionNames();
                        for (int i = 0; i < methodNames.length; i++) {
                            setCallBackFlag(i, functions.contains(methodNames[i]));
                        }

                        // The script extension is registered only when the form has script code,
                        // so forms without a script add no extension instance.
                        this.docController.getExtensionMap().addExtensionInstance(getScriptExtension());
                    }

                    // Any previous formula resource is cleared before this controller takes its
                    // place.
                    docController.clearFormulaResource();
                    docController.setFormulaResource(this);
                }

            }
        } catch (Exception e) {
            throw new VDocException(e);
        }
    }

    public List<FormSectionBlock> getSections() {
        return sections;
    }

    /**
     * Null, non-Boolean values and Boolean true all give true; only Boolean false gives false. A
     * callback that is not defined returns null here, so the event it guards goes ahead.
     */
    protected static boolean isNotFalse(Object obj) {
        return !(obj instanceof Boolean) || ((Boolean) obj).booleanValue();
    }

    /**
     * Calls the script function named methodNames[method] only when its callback bit is set;
     * otherwise returns null without touching the script.
     */
    public Object callMethod(int method, Object[] args) {
        Object result = null;

        if (getCallBackFlag(method)) {
            result = scriptContext.call(methodNames[method], args);
        }

        return result;
    }

    /**
     * Only Boolean true gives true, so a missing callback or a non-Boolean result counts as false.
     */
    protected static boolean isTrue(Object obj) {
        return (obj instanceof Boolean) && ((Boolean) obj).booleanValue();
    }

    /**
     * Callback index i uses bit i + 1, so bit 0 is never used. Example: ON_FIELD_CHANGED is 3, so
     * its mask is 1 << 4, which is 16.
     */
    protected boolean getCallBackFlag(int method) {
        return (callBackFlags & (1 << (method + 1))) != 0;
    }

    protected void setCallBackFlag(int method, boolean value) {
        if (value) {
            callBackFlags |= (1 << (method + 1));
        } else {
            callBackFlags &= ~(1 << (method + 1));
        }
    }

    /**
     * Bit set of the callbacks the form script defines, using the layout read by getCallBackFlag;
     * the 22 indexes 0 to 21 use bits 1 to 22, which fits in an int.
     */
    protected int callBackFlags = 0;

    /**
     * These constants are indexes into methodNames and must match its order.
     */
    public static final int ON_BEFORE_LOAD = 0;

    public static final int ON_AFTER_LOAD = 1;

    public static final int IS_CHANGE_SUBSCRIPTION_ON = 2;

    public static final int ON_FIELD_CHANGED = 3;

    public static final int ON_BEFORE_SAVE = 4;

    public static final int ON_AFTER_SAVE = 5;

    public static final int ON_BEFORE_SUBMIT = 6;

    public static final int ON_AFTER_SUBMIT = 7;

    public static final int ON_BEFORE_CLOSE = 8;

    public static final int ON_BEFORE_ABORT = 9;

    public static final int ON_BEFORE_REMIND = 10;

    public static final int ON_BEFORE_SEND_INFORMATION = 11;

    public static final int ON_AFTER_SEND_INFORMATION = 12;

    public static final int ON_BEFORE_CANCEL_DELEGATION = 13;

    public static final int ON_AFTER_CANCEL_DELEGATION = 14;

    public static final int ON_BEFORE_REFUSE_DELEGATION = 15;

    public static final int ON_AFTER_REFUSE_DELEGATION = 16;

    public static final int ON_BEFORE_DELEGATE = 17;

    public static final int ON_AFTER_DELEGATE = 18;

    public static final int ON_BEFORE_DELEGATE_TASK_ONLY = 19;

    public static final int ON_AFTER_DELEGATE_TASK_ONLY = 20;

    public static final int ON_AFTER_FIELD_CHANGED = 21;

    /**
     * Script function names in callback-index order; build() checks each against the functions the
     * script defines, and callMethod calls them by index.
     */
    public static final String[] methodNames = new String[]{"onBeforeLoad", "onAfterLoad", "isChangeSubscriptionOn",
            "onFieldChanged", "onBeforeSave", "onAfterSave", "onBeforeSubmit", "onAfterSubmit", "onBeforeClose",
            "onBeforeAbort", "onBeforeRemind", "onBeforeSendInformation", "onAfterSendInformation",
            "onBeforeCancelDelegation", "onAfterCancelDelegation", "onBeforeRefuseDelegation",
            "onAfterRefuseDelegation", "onBeforeDelegate", "onAfterDelegate", "onBeforeDelegateTaskOnly",
            "onAfterDelegateTaskOnly", "onAfterFieldChanged"};

    /**
     * Creates the adapter once and returns the same instance on every later call; each event
     * forwards to callMethod with its own index.
     */
    public Object getScriptExtension() {
        if (this.documentExtension == null) {
            documentExtension = new IDocumentExtension() {

                private static final long serialVersionUID = 1L;

                public void init(CoreDocument document) {
                }

                // Boolean events use isNotFalse, so only an explicit false from the script blocks
                // the action.
                public boolean onBeforeLoad() {
                    return isNotFalse(callMethod(ON_BEFORE_LOAD, null));
                }

                public boolean onAfterLoad() {
                    return isNotFalse(callMethod(ON_AFTER_LOAD, null));
                }

                // Uses isTrue instead, so a field is subscribed to changes only when the script
                // returns true.
                public boolean isOnChangeSubscriptionOn(ICoreField field) {
                    return isTrue(callMethod(IS_CHANGE_SUBSCRIPTION_ON, new Object[]{field}));
                }

                public void onFieldChanged(ICoreField field) {
                    callMethod(ON_FIELD_CHANGED, new Object[]{field});
                }

                // The script receives one argument: whether the document is currently checking
                // mandatory fields, as a Boolean.
                public boolean onBeforeSave() {
                    Object[] params = new Object[1];
                    params[0] = Boolean.valueOf(docController.isCheckingMandatory());
                    return isNotFalse(callMethod(ON_BEFORE_SAVE, params));
                }

                public boolean onAfterSave() {
                    return isNotFalse(callMethod(ON_AFTER_SAVE, null));
                }

                public boolean onBeforeClose() {
                    return isNotFalse(callMethod(ON_BEFORE_CLOSE, null));
                }

                public boolean onBeforeSubmit(IStorageKey actionKey) {
                    return isNotFalse(callMethod(ON_BEFORE_SUBMIT, new Object[]{actionKey}));
                }

                public boolean onAfterSubmit(IStorageKey actionKey) {
                    return isNotFalse(callMethod(ON_AFTER_SUBMIT, new Object[]{actionKey}));
                }

                public boolean onBeforeAbort() {
                    return isNotFalse(callMethod(ON_BEFORE_ABORT, null));
                }

                public void release() {

                }

                public boolean onBeforeRemind() {
                    return isNotFalse(callMethod(ON_BEFORE_REMIND, null));
                }

                public boolean onBeforeSendInformation() {
                    return isNotFalse(callMethod(ON_BEFORE_SEND_INFORMATION, null));
                }

                public boolean onAfterSendInformation() {
                    return isNotFalse(callMethod(ON_AFTER_SEND_INFORMATION, null));
                }

                public boolean onBeforeCancelDelegation() {
                    return isNotFalse(callMethod(ON_BEFORE_CANCEL_DELEGATION, null));
                }

                public boolean onAfterCancelDelegation() {
                    return isNotFalse(callMethod(ON_AFTER_CANCEL_DELEGATION, null));
                }

                public boolean onBeforeRefuseDelegation() {
                    return isNotFalse(callMethod(ON_BEFORE_REFUSE_DELEGATION, null));
                }

                public boolean onAfterRefuseDelegation() {
                    return isNotFalse(callMethod(ON_AFTER_REFUSE_DELEGATION, null));
                }

                public boolean onBeforeDelegate() {
                    return isNotFalse(callMethod(ON_BEFORE_DELEGATE, null));
                }

                public boolean onAfterDelegate() {
                    return isNotFalse(callMethod(ON_AFTER_DELEGATE, null));
                }

                public boolean onBeforeDelegateTaskOnly() {
                    return isNotFalse(callMethod(ON_BEFORE_DELEGATE_TASK_ONLY, null));
                }

                public boolean onAfterDelegateTaskOnly() {
                    return isNotFalse(callMethod(ON_AFTER_DELEGATE_TASK_ONLY, null));
                }

                public void onAfterFieldChanged(ICoreField field) {
                    callMethod(ON_AFTER_FIELD_CHANGED, new Object[]{field});
                }

            };
        }
        return this.documentExtension;
    }

    /**
     * Chooses the block writer for the EASYSITE container family and the standard writer
     * otherwise, then appends the entries in order. Entries that are neither IWritable nor String
     * are skipped, and any failure is wrapped in a VDocException.
     */
    public IWritable render() throws RenderException {
        ICustomSubFormControllerWriter tw = null;
        if (getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
            tw = new CtlBlockCustomSubFormControllerWriter();
        } else {
            tw = new CtlCustomSubFormControllerWriter();
        }

        try {
            for (int i = 0; i < entries.size(); ++i) {
                Object obj = entries.get(i);
                if (obj instanceof IWritable) {
                    tw.addContent((IWritable) obj);
                } else if (obj instanceof String) {
                    tw.addContent((String) obj);
                }
            }
        } catch (Exception e) {
            throw new VDocException(e);
        }
        // The writer itself is returned as the rendered output.
        return (IWritable) tw;
    }

    /**
     * Only entries that are Widget instances are refreshed; strings and other objects are skipped.
     */
    public void refresh() {
        for (int i = 0; i < entries.size(); ++i) {
            Object obj = entries.get(i);
            if (obj instanceof Widget) {
                ((Widget) obj).refresh();
            }
        }
    }

    /**
     * Turns the OBJECT_NOT_FOUND marker into null, so callers of this overload never see the
     * marker.
     */
    public Object get(String name) {
        Object result = get(name, null);
        return result == FormContext.OBJECT_NOT_FOUND ? null : result;
    }

    /**
     * Script callable behind the name "show". It finds the controller through the "_subForm" name,
     * which get() answers with this controller. Fewer than two arguments do nothing, and the flag
     * goes through isTrue, so only a real Boolean true shows the fragment and a string "true"
     * hides it.
     */
    protected static Callable jsShow = new Callable() {
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            CustomSubFormController _this = (CustomSubFormController) UIConverterContext.getFromContext(thisObj,
                    "_subForm");
            if (_this != null && args.length >= 2) {
                String id = args[0].toString();
                boolean visible = isTrue(args[1]);
                _this.show(id, visible);
            }
            return null;
        }
    };

    /**
     * A null final context defaults to this controller. Reserved names are answered here, and
     * every other name is delegated to the document's context together with the final context, so
     * a nested lookup of "_finalcontext" still returns the context that began the lookup.
     */
    public Object get(String name, FormContext finalContext) {
        if (finalContext == null) {
            finalContext = this;
        }
        if ("_finalcontext".equals(name)) {
            return finalContext;
        } else if ("_scriptContext".equals(name)) {
            return scriptContext;
        } else if ("_subForm".equals(name)) {
            return this;
        } else if ("show".equals(name)) {
            return jsShow;
        } else if ("setHtml".equals(name)) {
            return jsSetHtml;
        } else {
            // Delegation needs a document, so names not reserved here can be resolved only after
            // build() has set one.
            return docController.getContext().get(name, finalContext);
        }
    }

    /**
     * Script callable behind the name "setHtml". It needs at least two arguments, converts the
     * second with toString, passes a null second argument on as null markup, and always returns
     * null.
     */
    protected static Callable jsSetHtml = new Callable() {
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            CustomSubFormController _this = (CustomSubFormController) UIConverterContext.getFromContext(thisObj,
                    "_subForm");
            if (_this != null && args.length >= 2) {
                String id = args[0].toString();
                _this.setHtml(id, args[1] != null ? args[1].toString() : null);
            }
            return null;
        }
    };

    /**
     * Gives focus to the first entry that yields a focusable widget: for a block its first
     * editable widget found recursively, otherwise a visible, editable input. The search stops at
     * the first hit.
     */
    public void setFocusOnFirstField() {
        // No focus is set for container type 2 nor on mobile
        if (getRootNavigator().getContainerType() == 2 || getNavigator().isMobile()) {
            return;
        }

        IWidget focusWidget = null;
        for (Object entry : entries) {

            if (entry instanceof IBlock) {
                focusWidget = ((IBlock) entry).getFirstEditableWidgetRecursively();
            } else if (entry instanceof BaseInputComponent && !((BaseInputComponent) entry).isHidden() && ((BaseInputComponent) entry).isEditable()) {
                focusWidget = (IWidget) entry;
            } else if (entry instanceof CtlInputWidget && !((CtlInputWidget) entry).isHidden() && ((CtlInputWidget) entry).isEditable()) {
                focusWidget = (IWidget) entry;
            }

            if (focusWidget != null) {
                getNavigator().getExecutionContext().setFocus((Widget) focusWidget, true, true);
                break;
            }
        }
    }

    public byte[] getScriptCode() {
        return scriptCode;
    }

    public void setScriptCode(byte[] scriptCode) {
        this.scriptCode = scriptCode;
    }

    public boolean isPreviewForm() {
        return previewForm;
    }

    public void setPreviewForm(boolean previewForm) {
        this.previewForm = previewForm;
    }

    /**
     * Returns a new list of the entries that are views, in entry order; changing it does not
     * change entries.
     */
    public Collection<CtlAbstractView> getViews() {
        Collection<CtlAbstractView> ret = new ArrayList<CtlAbstractView>();
        for (Object iWidget : entries) {
            if (iWidget instanceof CtlAbstractView) {
                ret.add((CtlAbstractView) iWidget);
            }
        }
        return ret;
    }

}
