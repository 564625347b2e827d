/*
 * Keeps a document's fields in an OrderedMap keyed by field name, attaches UI widgets to them, and
 * tracks two document-level flags: changed and in error. Fields enter through createField or
 * addField, which register one shared change listener. That listener raises the changed flag and,
 * for CoreField sources, forwards the event to the owning document's extensions. Widgets are
 * created from a short type key resolved through the static knownFieldTypes table, from a plain
 * class name, or from a component definition, and are bound to their field by addWidget.
 * executeFormula evaluates a form's formula tree level by level, either showing and hiding
 * fragments or writing computed values into fields.
 */
package com.galtefen.vdp.ui.framework.document;

import com.galtefen.commons.collections.OrderedMap;
import com.galtefen.commons.formulas.Formula;
import com.galtefen.commons.formulas.FormulaTree;
import com.galtefen.easysite.classes.EasySitePageHelper;
import com.galtefen.easysite.content.classes.CustomFormObject;
import com.galtefen.easysite.content.definitions.ComponentDefinition;
import com.galtefen.vdoc.core.exceptions.OperationFormulaException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdoc.sdk.interfaces.ui.definitions.IFieldComponentDefinition;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.document.FormContext;
import com.galtefen.vdp.ui.core.document.FragmentDependency;
import com.galtefen.vdp.ui.core.document.fields.AutocompleteListField;
import com.galtefen.vdp.ui.core.document.fields.AutocompleteMultipleListField;
import com.galtefen.vdp.ui.core.document.fields.BigDecimalField;
import com.galtefen.vdp.ui.core.document.fields.CheckBoxField;
import com.galtefen.vdp.ui.core.document.fields.CheckBoxGroupField;
import com.galtefen.vdp.ui.core.document.fields.ComboBoxField;
import com.galtefen.vdp.ui.core.document.fields.DateField;
import com.galtefen.vdp.ui.core.document.fields.DateTimeField;
import com.galtefen.vdp.ui.core.document.fields.DoubleField;
import com.galtefen.vdp.ui.core.document.fields.FCKEditorField;
import com.galtefen.vdp.ui.core.document.fields.FloatField;
import com.galtefen.vdp.ui.core.document.fields.IFieldControl;
import com.galtefen.vdp.ui.core.document.fields.IntegerField;
import com.galtefen.vdp.ui.core.document.fields.LongField;
import com.galtefen.vdp.ui.core.document.fields.MultipleActorsField;
import com.galtefen.vdp.ui.core.document.fields.MultipleDirectoryField;
import com.galtefen.vdp.ui.core.document.fields.MultipleFileField;
import com.galtefen.vdp.ui.core.document.fields.PasswordField;
import com.galtefen.vdp.ui.core.document.fields.PeriodDateField;
import com.galtefen.vdp.ui.core.document.fields.PeriodDateTimeField;
import com.galtefen.vdp.ui.core.document.fields.PeriodTimeField;
import com.galtefen.vdp.ui.core.document.fields.RadioGroupField;
import com.galtefen.vdp.ui.core.document.fields.ResourceTableField;
import com.galtefen.vdp.ui.core.document.fields.ScreenEmbedderField;
import com.galtefen.vdp.ui.core.document.fields.ScriptEditorField;
import com.galtefen.vdp.ui.core.document.fields.SelectListField;
import com.galtefen.vdp.ui.core.document.fields.SingleActorField;
import com.galtefen.vdp.ui.core.document.fields.SingleDirectoryField;
import com.galtefen.vdp.ui.core.document.fields.SingleFileField;
import com.galtefen.vdp.ui.core.document.fields.TextAreaField;
import com.galtefen.vdp.ui.core.document.fields.TextBoxField;
import com.galtefen.vdp.ui.core.document.fields.TimeField;
import com.galtefen.vdp.ui.core.document.fields.TreatmentTableField;
import com.galtefen.vdp.ui.core.document.fields.UserField;
import com.galtefen.vdp.ui.core.providers.IDocumentProvider;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.FragmentComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.AjaxMultipleSelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.AjaxSingleSelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.EDMAttachedFileInputComponent;
import com.galtefen.vdp.workflow.classes.FormulaResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

/**
 * Subclasses supply loading from DOM elements, section validation, field lookup with creation,
 * lookup of any field object by name, and the formula resource; everything else here works only on
 * the fields map and its widgets.
 */
public abstract class AbstractDocument extends Component
{
	private static final long serialVersionUID = 1L;

	/**
	 * Fields associated to the document
	 */
	protected Map<String, AbstractField> fields = new OrderedMap();

	/**
	 * document has changed
	 */
	protected boolean hasChanged = false;

	/**
	 * document has error
	 */
	protected boolean hasError = false;

	/**
	 * Document Provider
	 */
	protected IDocumentProvider provider;

	/**
	 * Read-only flag
	 */
	protected boolean isReadOnlyMode = false;

	/**
	 * Formula Resource of the document
	 */
	protected transient FormulaResource formulaResource = null;

	/**
	 * Fragment id/ dependency maps
	 */
	protected transient FragmentDependency fragmentDependency = new FragmentDependency();

	/**
	 * List of Field Types known in system (associated to class names)
	 */
	protected static Map<String, String> knownFieldTypes = new HashMap<String, String>();

	/**
	 * Returns null for a type that is not in the table; keys are matched exactly, so "checkbox"
	 * gives CheckBoxField's class name while "CheckBox" gives null.
	 */
	public static String getFieldClassNameByType(final String type) {
		return knownFieldTypes.get(type);
	}

	/**
	 * Document constructor
	 */
	public AbstractDocument() {
		// The listener field is initialised before this constructor body runs, so it is non-null
		// here; every change event fired on the document itself then resets all field flags and
		// the document flag to unchanged.
		addChangeListener(documentLoadedListener);
	}

	public boolean isReadOnlyMode() {
		return this.isReadOnlyMode;
	}

	public void setReadOnlyMode(boolean readOnly) {
		this.isReadOnlyMode = readOnly;
	}

	/**
	 * Load Document Elements into Fields and Components
	 * 
	 * @param elements
	 */
	public abstract void load(List<Element> elements);

	public abstract void load(ISection section, List<Element> elements);

	public abstract void load(ISection section, Element element);

	public abstract boolean validateSection(boolean checkMandatory, ISection section);

	/**
	 * Listener Fired to set all Field has not Changed when document is loaded
	 */
	protected ChangeListener documentLoadedListener = new ChangeListener() {

		public void onChange(ChangeEvent event) {
			setHasChangedFields(false);
		}
	};

	/**
	 * Set all fields to has_changed or has_not_changed value
	 */
	public void setHasChangedFields(final boolean hasChanged) {
		// With false this clears every field's flag and then the document's; with true it marks
		// all of them changed.
		for (AbstractField field : this.fields.values()) {
			field.setHasChanged(hasChanged);
		}
		setHasChanged(hasChanged);
	}

	/**
	 * Listener fired when a field change occurs
	 */
	protected ChangeListener fieldChangeListener = new ChangeListener() {

		// A source can be both an AbstractField and a CoreField, in which case both blocks run;
		// the extension callbacks fire on every CoreField event, even when hasChanged is false,
		// with onFieldChanged always before onAfterFieldChanged.
		public void onChange(ChangeEvent event) {

			/*
			 * Check if field has really changed
			 */
			if (event.getSource() instanceof AbstractField) {
				/*
				 * Change only when field has changed
				 */
				if (((AbstractField) event.getSource()).hasChanged()) {
					// This only ever sets the flag: an unchanged field never clears it, so the
					// document stays changed until setHasChanged(false) or
					// setHasChangedFields(false) is called.
					setHasChanged(true);
				}

			}
			/*
			 * Fire all extensions field has changed event on Core Fields
			 */
			if (event.getSource() instanceof CoreField) {
				((CoreField) event.getSource()).getDocument().fireExtensionOnFieldChanged(
						(CoreField) event.getSource());
				((CoreField) event.getSource()).getDocument().fireExtensionOnAfterFieldChanged(
						(CoreField) event.getSource());
			}
		}
	};

	/**
	 * Same as validate(true), so mandatory fields are checked.
	 */
	public boolean validate() {
		return this.validate(true);
	}

	public boolean validate(boolean checkMandatory) {
		// Every field is visited, with no early exit, so each control runs its own validation even
		// after one has failed; fields with no IFieldControl widget and no default component count
		// as valid.
		boolean retVal = true;
		for (AbstractField field : this.fields.values()) {
			Widget widget = getDefaultWidget(field.getName());

			if (widget instanceof IFieldControl) {

				IFieldControl fieldControl = (IFieldControl) widget;
				if (!fieldControl.validate(checkMandatory)) {
					retVal = false;
					// hasError is only set to true here, never reset, so it stays true across
					// later successful validations until setHasError(false).
					setHasError(true);
				}
			} else {
				// Reached when the default widget is not an IFieldControl, including when
				// getDefaultWidget already fell back to the default component.
				IFieldComponent fieldComponent = field.getDefaultComponent();
				if (null != fieldComponent) {
					if (!fieldComponent.validate(checkMandatory)) {
						retVal = false;
						setHasError(true);
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Validate all fields of a document
	 * 
	 * @param checkMandatory
	 *            boolean
	 * 
	 * @return name of the first field in error, or null
	 */
	public String validateFieldsControl(boolean checkMandatory) {
		// Unlike validate, this stops at the first failing field and leaves hasError untouched; it
		// returns null when all fields pass or there are no fields.
		String fieldName = null;
		for (AbstractField field : this.fields.values()) {
			Widget widget = getDefaultWidget(field.getName());
			if (widget instanceof IFieldControl) {
				IFieldControl fieldControlTemp = (IFieldControl) widget;
				if (!fieldControlTemp.validate(checkMandatory)) {
					fieldName = field.getName();
					break;
				}
			} else {
				IFieldComponent fieldComponent = field.getDefaultComponent();
				if (fieldComponent != null && !fieldComponent.validate(checkMandatory)) {
					fieldName = field.getName();
					break;
				}
			}
		}
		return fieldName;
	}

	/**
	 * Only the widgets attached to each field are dropped; the fields themselves stay in the map.
	 */
	public void clearWidgets() {
		// Clear all widget instances
		Iterator it = this.fields.values().iterator();
		while (it.hasNext()) {
			((AbstractField) it.next()).clearWidgets();
		}
	}

	public void clearFields() {
		// Unlike removeField, the fields' widgets are not cleared before the map is emptied.
		this.fields.clear();
	}

	public void removeField(final String fieldName) {
		AbstractField field = this.fields.get(fieldName);
		// An unknown name is a no-op.
		if (field != null) {
			field.clearWidgets();
			this.fields.remove(fieldName);
		}

	}

	/**
	 * Return the existing field or create a plain AbstractField
	 * 
	 * @param fieldName
	 * @return the field
	 */
	public AbstractField createField(String fieldName) {
		// Returns an existing field unchanged, so calling this twice with the same name yields the
		// same instance.
		AbstractField field = getAbstractFieldByName(fieldName);
		if (field != null) {
			return field;
		}
		return createField(fieldName, AbstractField.class.getName());
	}

	/**
	 * Create a typed field
	 * 
	 * @param fieldName
	 * @param className
	 * @return the created field
	 */
	public AbstractField createField(String fieldName, String className) {
		// No lookup is made first, so addField replaces any existing field of that name; init runs
		// before addField because the map is keyed by field.getName().
		AbstractField field = (AbstractField) createComponent(className);
		field.init(this, fieldName);
		addField(field);
		return field;
	}

	/**
	 * Add a field in the collection
	 * 
	 * @param field
	 */
	public void addField(final AbstractField field) {
		this.fields.put(field.getName(), field);
		// Every field added through this path gets the shared fieldChangeListener, which is what
		// feeds the document changed flag and the extension callbacks.
		field.addChangeListener(fieldChangeListener);
	}

	/**
	 * Used by addFieldControl as a fallback when the plain lookup finds nothing, with create set
	 * to true.
	 */
	public abstract AbstractField getAbstractFieldByName(String name, boolean create);

	public AbstractField getAbstractFieldByName(final String name) {
		return this.fields.get(name);
	}

	public boolean hasField(String name) {
		// A null name returns false without touching the map.
		if (name == null) {
			return false;
		}
		return (this.fields.get(name) != null);
	}

	public Collection<AbstractField> getFields() {
		return this.fields.values();
	}

	/**
	 * Provides a new Widget instance for the specified fieldName/
	 * 
	 * @param fieldName
	 *            - Field name
	 * @param className
	 *            - Known field type or class name of the widget
	 * @return Widget instance
	 */
	public Widget createWidget(final String fieldName, final String className) {

		// Returns null for a null or empty type, before the field is even looked up.
		if (StringUtils.isEmpty(className)) {
			return null;
		}

		AbstractField field = getAbstractFieldByName(fieldName);
		if (field != null) {
			// Resolve a known field type to its class name
			String kwownCtrl = knownFieldTypes.get(className);
			// A known type key is replaced by its class name, so "date" creates a DateField, while
			// any other string, such as a fully qualified widget class, is passed through
			// unchanged.
			Widget widget = (Widget) createComponent(kwownCtrl != null ? kwownCtrl : className);
			// The error is logged only when the name was not a known type; a null widget is then
			// ignored by addWidget and returned as null.
			if (widget == null && StringUtils.isEmpty(kwownCtrl) && StringUtils.isNotEmpty(className)) {
				LOGGER.error("Unable to create the field component with the className : " + className);
			}
			addWidget(field, widget);

			return widget;
		}

		// No widget is created when the field does not exist.
		return null;
	}

	/**
	 * Provides a new Widget instance for the specified fieldName/
	 * 
	 * @param fieldName
	 *            - Field name
	 * @param componentDefinition
	 *            - Component definition of the widget
	 * @return Widget instance
	 */
	public Widget createComponent(final String fieldName, final IFieldComponentDefinition componentDefinition) {

		AbstractField field = getAbstractFieldByName(fieldName);
		if (field != null) {
			// The widget is built from the definition by EasySitePageHelper, with null as the
			// second argument; the logged name is the widget named in the definition.
			Widget widget = (Widget) EasySitePageHelper.getWidget((ComponentDefinition) componentDefinition, null);
			if (widget == null && componentDefinition != null && ((ComponentDefinition) componentDefinition).getDef() != null)
			{
				LOGGER.error("Unable to create the field component with the className : "
						+ ((ComponentDefinition) componentDefinition).getDef().getWidget());
			}
			addWidget(field, widget);
			return widget;
		}
		return null;
	}

	public void addWidget(final String fieldName, final Widget widget) {
		AbstractField field = getAbstractFieldByName(fieldName);
		if (field != null) {
			addWidget(field, widget);
		}

	}

	public void addWidget(final AbstractField field, final Widget widget) {
		// Null widgets are ignored; for an IFieldControl, the control's own listener is added to
		// the field so that field changes reach the control.
		if (widget != null) {
			field.addWidget(widget);
			if (widget instanceof IFieldControl) {
				field.addChangeListener(((IFieldControl) widget).getFieldChangeListener());
			}
		}

	}

	public Collection<Widget> getWidgets(final String fieldName) {
		AbstractField field = getAbstractFieldByName(fieldName);
		if (field != null) {
			// Returns null, not an empty collection, for an unknown field name.
			return field.getWidgets();
		}
		return null;
	}

	public Collection<Widget> getWidgets(final String fragmentName, final String fieldName) {
		// Keeps only those widgets of the field that FragmentDependency places inside a fragment
		// whose name equals fragmentName; the break adds a widget once even if several of its
		// fragments match.
		Collection<Widget> result = new ArrayList<Widget>();

		FragmentDependency fragmentDependency = getFragmentDependency();

		// The field must exist, since the lookup result is dereferenced directly.
		Collection<Widget> widgetsFromName = getAbstractFieldByName(fieldName).getWidgets();
		for (Widget widget : widgetsFromName) {
			String widgetId = fragmentDependency.getWidgetId(widget);
			if (widgetId != null) {
				List<FragmentComponent> fragments = fragmentDependency.getWidgetFragments(widgetId);
				if (fragments != null) {
					for (FragmentComponent fragment : fragments) {
						if (fragmentName.equals(fragment.getName())) {
							result.add(widget);
							break;
						}
					}
				}
			}
		}
		return result;
	}

	public Widget getDefaultWidget(final String fieldName) {
		AbstractField field = getAbstractFieldByName(fieldName);
		Widget widget = null;
		// Preference order: the field's default widget, then its default component cast to Widget;
		// null if the field is unknown or has neither.
		if (field != null) {
			// Try to return first widget
			widget = field.getDefaultWidget();
			if (widget != null) {
				return widget;
			}

			// Try to return first component
			return (Widget) field.getDefaultComponent();
		}
		return null;
	}

	/**
	 * Has the document changed
	 * 
	 * @return boolean
	 */
	public boolean hasChanged() {
		return this.hasChanged;
	}

	/**
	 * Set the flag indicating that the document has changed or not
	 * 
	 * @param changed
	 */
	public void setHasChanged(boolean changed) {
		this.hasChanged = changed;
	}

	public void readyState() {
		stateChanged();
	}

	/**
	 * get the document Provider
	 */
	public IDocumentProvider getProvider() {
		return this.provider;
	}

	/**
	 * set a document Provider
	 */
	public void setProvider(final IDocumentProvider provider) {
		this.provider = provider;
	}

	/**
	 * Update all field control values in components.
	 * 
	 */
	public void updateWidgets() {

		// Controls are refreshed only when the navigator does not allow enqueued events; iterating
		// over a copy keeps the loop unaffected if updateControl changes the fields map.
		if (!getNavigator().isAllowEnqueueEvents()) {
			// Refresh each field control from its field value
			for (AbstractField customField : new ArrayList<AbstractField>(this.fields.values())) {
				if (customField.getDefaultWidget() instanceof IFieldControl) {
					((IFieldControl) customField.getDefaultWidget()).updateControl();
				}
			}
		}
	}

	public boolean isHasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public void addFieldControl(String propertyName, Widget widget, boolean isEditable, boolean isMandatory) {

		// A widget with no property name is bound to no field; only a BaseFieldComponent is
		// initialised, with a null field and the given flags.
		if (StringUtils.isEmpty(propertyName)) {
			// Widget not bound to a field
			if (widget instanceof BaseFieldComponent) {
				((BaseFieldComponent) widget).init(null, null, isEditable, isMandatory);
			}

			return;
		}
		AbstractField abstractFieldByName = getAbstractFieldByName(propertyName);
		if (abstractFieldByName == null) {
			// Falls back to the subclass lookup that may create the field, so a widget for an
			// unknown property can still get a field.
			abstractFieldByName = getAbstractFieldByName(propertyName, true);
		}

		if (abstractFieldByName != null) {
			// The widget is attached before an IFieldControl is initialised with the field, so the
			// control's change listener is already registered on the field.
			addWidget(((IAbstractField) abstractFieldByName).getName(), widget);

			if (widget instanceof IFieldControl) {
				IFieldControl ctrlField = (IFieldControl) widget;
				ctrlField.init((IAbstractField) abstractFieldByName, null, isEditable, isMandatory);
			}
		}
	}

	/**
	 * Execute a formula tree
	 * 
	 * @param customFormObject
	 *            Form object holding the formula tree
	 * @param formulaResource
	 */
	@SuppressWarnings("unchecked")
	public void executeFormula(CustomFormObject customFormObject, FormulaResource formulaResource) {
		// Nothing is done without a form object or a formula tree.
		if (customFormObject != null && customFormObject.getFormulaTree() != null) {
			FormulaTree formulaTree = customFormObject.getFormulaTree();
			// A cyclic tree fails with the name of the cyclic node; a failure while computing the
			// order is reported as the same cyclic error, but with no arguments.
			if (formulaTree.isCyclic()) {
				throw new VDocException("LG_CYCLIC_FORMULA_EXCEPTION", new String[] { formulaTree.getCyclicNodeName() });
			}
			Map<Integer, List<String>> executionOrder;
			try {
				executionOrder = formulaTree.getExecuteOrder();
			} catch (Exception exception) {
				throw new VDocException("LG_CYCLIC_FORMULA_EXCEPTION", new String[0]);
			}
			// Entries are visited in the iteration order of the returned map, and the names in
			// each entry in list order, so a name's dependencies should sit in earlier entries.
			for (Map.Entry<Integer, List<String>> entry : executionOrder.entrySet()) {
				for (String name : entry.getValue()) {
					/* retrieve the fragment from the document / */
					FragmentComponent fragment = fragmentDependency.getFragmentById(name);
					if (fragment != null) {
						try {
							fragment.showHide(fragmentDependency, formulaResource);
						} catch (OperationFormulaException e) {
							throw new VDocException("LG_INITIALIZE_FORMULE_DOCUMENT_EXCEPTION", e,
									new String[] { fragment.getLabel() });
						}
						continue;
					}
					/* retrieve the field from the document */
					Object fieldByName = getFieldByName(name);
					// Names that match neither a fragment nor a field are silently skipped; for
					// fields, the formula is taken from the form's field-formula map under the
					// same name and evaluated against the formulaResource argument, not the
					// document's own resource.
					if (fieldByName instanceof CoreField) {
						CoreField field = (CoreField) fieldByName;
						Formula formula = (Formula) customFormObject.getListFieldFormula().get(name);
						try {
							field.setValue(formula.execute(formulaResource));
						} catch (OperationFormulaException e) {
							// A formula failure aborts the whole run, wrapped with the field name,
							// so fields later in the order keep their previous values.
							throw new VDocException("LG_INITIALIZE_FORMULE_DOCUMENT_EXCEPTION", e, new String[] { name });
						}

					} else if (fieldByName instanceof AbstractField) {
						AbstractField field = (AbstractField) fieldByName;
						Formula formula = (Formula) customFormObject.getListFieldFormula().get(name);
						try {
							field.setValue(formula.execute(formulaResource));
						} catch (OperationFormulaException e) {
							throw new VDocException("LG_INITIALIZE_FORMULE_DOCUMENT_EXCEPTION", e, new String[] { name });
						}
					}
				}
			}
		}

	}

	/**
	 * add formula resource to document
	 * 
	 * @param customFormObject
	 *            Form context
	 */
	public abstract FormulaResource setFormulaResource(FormContext customFormObject);

	/**
	 * get the current formula resource
	 * 
	 * @return current formula resource
	 */
	public abstract FormulaResource getFormulaResource();

	/**
	 * get the field by name
	 * 
	 * @param fieldName
	 *            The field name
	 * @return The field
	 */
	public abstract Object getFieldByName(final String fieldName);

	/* accessors */
	public FragmentDependency getFragmentDependency() {
		return fragmentDependency;
	}

	public void setFragmentDependency(FragmentDependency fragmentDependency) {
		this.fragmentDependency = fragmentDependency;
	}

	static {
		// Maps the short type keys used when creating widgets to class names; keys are mostly
		// lowercase, but the two ajax selector keys are camel case and must be matched exactly.
		knownFieldTypes.put("text", TextBoxField.class.getName());
		knownFieldTypes.put("textselectlist", ComboBoxField.class.getName());
		knownFieldTypes.put("textarea", TextAreaField.class.getName());
		knownFieldTypes.put("float", FloatField.class.getName());
		knownFieldTypes.put("checkboxgroup", CheckBoxGroupField.class.getName());
		knownFieldTypes.put("checkbox", CheckBoxField.class.getName());
		knownFieldTypes.put("date", DateField.class.getName());
		knownFieldTypes.put("datetime", DateTimeField.class.getName());
		knownFieldTypes.put("double", DoubleField.class.getName());
		knownFieldTypes.put("integer", IntegerField.class.getName());
		knownFieldTypes.put("long", LongField.class.getName());
		knownFieldTypes.put("bigdecimal", BigDecimalField.class.getName());
		knownFieldTypes.put("radiogroup", RadioGroupField.class.getName());
		knownFieldTypes.put("time", TimeField.class.getName());
		knownFieldTypes.put("password", PasswordField.class.getName());
		knownFieldTypes.put("dateperiod", PeriodDateField.class.getName());
		knownFieldTypes.put("datetimeperiod", PeriodDateTimeField.class.getName());
		knownFieldTypes.put("timeperiod", PeriodTimeField.class.getName());
		knownFieldTypes.put("textselectlistmultiple", SelectListField.class.getName());
		knownFieldTypes.put("user", UserField.class.getName());

		knownFieldTypes.put("actors_browser_multiple", MultipleActorsField.class.getName());
		knownFieldTypes.put("actors_browser", SingleActorField.class.getName());
		knownFieldTypes.put("organization_browser_multiple", MultipleDirectoryField.class.getName());
		knownFieldTypes.put("organization_browser", SingleDirectoryField.class.getName());

		// Group, user and localization browsers reuse the same directory field classes as the
		// organization browser, so they differ only in their keys.
		knownFieldTypes.put("group_browser_multiple", MultipleDirectoryField.class.getName());
		knownFieldTypes.put("group_browser", SingleDirectoryField.class.getName());

		knownFieldTypes.put("user_browser_multiple", MultipleDirectoryField.class.getName());
		knownFieldTypes.put("user_browser", SingleDirectoryField.class.getName());

		knownFieldTypes.put("localization_browser_multiple", MultipleDirectoryField.class.getName());
		knownFieldTypes.put("localization_browser", SingleDirectoryField.class.getName());

		knownFieldTypes.put("file", SingleFileField.class.getName());
		knownFieldTypes.put("file_multiple", MultipleFileField.class.getName());

		knownFieldTypes.put("jsp_browser", Constants.JSPBROWSER_CLASSNAME);

		knownFieldTypes.put("resourcetable", ResourceTableField.class.getName());
		knownFieldTypes.put("treatmenttable", TreatmentTableField.class.getName());
		knownFieldTypes.put("screen_embedder", ScreenEmbedderField.class.getName());

		// This value is a literal class name, so whether it can be created is known only when
		// createComponent runs.
		knownFieldTypes.put("jspqualitydocs_browser", "com.galtefen.qm.ui.fields.VDocOpenDocumentsField");
		knownFieldTypes.put("fckeditor", FCKEditorField.class.getName());
		knownFieldTypes.put("selector", SelectorField.class.getName());
		knownFieldTypes.put("script_editor", ScriptEditorField.class.getName());
		knownFieldTypes.put("autocompletelist", AutocompleteListField.class.getName());
		knownFieldTypes.put("autocompletemultiplelist", AutocompleteMultipleListField.class.getName());
		// The last three keys map to input component classes, not field classes, and are still
		// handed to createComponent like the others.
		knownFieldTypes.put("ajaxSingleSelector", AjaxSingleSelectorInputComponent.class.getName());
		knownFieldTypes.put("ajaxMultipleSelector", AjaxMultipleSelectorInputComponent.class.getName());
		knownFieldTypes.put("edm_attached_file", EDMAttachedFileInputComponent.class.getName());
	}

}
