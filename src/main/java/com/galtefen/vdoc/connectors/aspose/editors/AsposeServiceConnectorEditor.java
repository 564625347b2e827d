package com.galtefen.vdoc.connectors.aspose.editors;

import com.galtefen.vdoc.sdk.connectors.BaseServiceConnectorEditor;
import com.galtefen.vdoc.sdk.document.fields.CustomSelectionComponent;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.ui.IAbstractField;
import com.galtefen.vdocportal.translation.services.TranslationServiceAccess;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * This editor provide an interface to parametrize service connector parameters:
 * - the input file is given from an attachment field, a file or a filepath
 * - the output file is given from an attachment field, a folder or a folderpath
 * - the output file name may be attached to the input file one (same name),
 * explicitly given as an attribute or explicitly given as a formula
 */
public class AsposeServiceConnectorEditor extends BaseServiceConnectorEditor<Object> {

	private static final long serialVersionUID = 1867333730701791281L;

	/**
	 * Field name used to specify the source of the input file
	 */
	public final static String FLD_INPUT_FILE_TYPE = "inputFileType";

	/**
	 * Field name used to specify the input library
	 */
	public final static String FLD_INPUT_LIBRARY = "inputLibrary";

	/**
	 * Field name used to specify the source of the output file
	 */
	public final static String FLD_OUTPUT_FILE_TYPE = "outputFileType";

	/**
	 * Field name used to specify the output name of the generated file
	 */
	public final static String FLD_OUTPUT_FILE_NAME = "outputFileName";


	/**
	 * Field name used to specify the output library
	 */
	public final static String FLD_OUTPUT_LIBRARY = "outputLibrary";


	public final static String FLD_OUTPUT_EXPORT_PDF = "outputExportPDF";

	/**
	 * Field name used for choices on the file language
	 */
	public final static String FIELD_FILE_LANGUAGE_CHOICES = "fileLanguage";

	/**
	 * Value used for the choice from the logged-on user
	 */
	public final static String CHOICE_FROM_LOGGED_ON_USER = "fromLoggedOnUser";

	/**
	 * Links each custom selection field to the field holding its associated library
	 */
	public static Map<String, String> customSelectionFields = new HashMap<String, String>();

	static {
		// Each key is a custom selection field, and its value names the library entry. That entry
		// is shown only while "customValue" is selected.
		customSelectionFields.put(FLD_INPUT_FILE_TYPE, FLD_INPUT_LIBRARY);
		customSelectionFields.put(FLD_OUTPUT_FILE_TYPE, FLD_OUTPUT_LIBRARY);
	}

	@Override
	public boolean onAfterLoad() {

		// Catch custom selection widgets in order to configure the associated
		// library field
		for (Map.Entry<String, String> eField : customSelectionFields.entrySet()) {
			String fieldName = eField.getKey();
			AbstractField field = getDocument().getAbstractFieldByName(fieldName);
			// Both fields in customSelectionFields must exist on the document and use a
			// CustomSelectionComponent as their default component.
			CustomSelectionComponent widget = (CustomSelectionComponent) field.getDefaultComponent();
			//@formatter:off
			// Add listener to manage library field
			widget.addFieldTypeChangeListener(widget.new FieldTypeChangeListener() {
				/** serialVersionUID  */
				private static final long serialVersionUID = 2805085471995130170L;

				@SuppressWarnings("synthetic-access")
				@Override public void onChange(ChangeEvent event) {
					// This keeps the library entry's visibility in step with later selections.
					manageCustomSelectionChoices(getParentComponent().getAbstractField(), getSelectedOption());
				}
			});
			//@formatter:on

			// Add corresponding java field name
			// This field may be a property, the workflow, the library resource or
			// the action (for grid case)
			Collection<String> options = widget.getAvailableOptions();
			for (Iterator<String> iterator = options.iterator(); iterator.hasNext();) {
				String option = iterator.next();
				// Only the "field" and "selector" options are scoped to the parent context's URI.
				if (option.equals("field") || option.equals("selector")) {
					widget.addParameter(option, "scope", getParentContextUri());
				}
			}

			// This applies the visibility for the stored value before any change event occurs.
			manageCustomSelectionChoices(field, widget.getSelectedOption(field.getValue()));
		}

		// Widget file language choices
		AbstractField fileLanguageChoices = getDocument().getAbstractFieldByName(FIELD_FILE_LANGUAGE_CHOICES);
		// The language field is optional, and its setup is skipped when the form lacks it.
		if (fileLanguageChoices != null) {
			Map<Object, Object> arrOptions = new HashMap<Object, Object>();
			Collection<Locale> localeList = CollectionUtils.cast(TranslationServiceAccess.getAvailableLocales(), Locale.class);
			for (Locale locale : localeList) {
				String isoLanguage = locale.getLanguage();
				if (StringUtils.isNotEmpty(isoLanguage)) {
					// Codes longer than two letters are cut, e.g. "abc" becomes "ab". Locales
					// sharing a code give one option, and the last display name put wins.
					if (isoLanguage.length() > 2) {
						isoLanguage = isoLanguage.substring(0, 2);
					}
					arrOptions.put(isoLanguage, locale.getDisplayLanguage());
				}
			}

			CustomSelectionComponent widget = (CustomSelectionComponent) fileLanguageChoices.getDefaultComponent();
			widget.setList(arrOptions);
			widget.addParameter("field", "scope", getParentContextUri());

		}

		// The parent hook is called only after the widgets are configured.
		return super.onAfterLoad();
	}

	/**
	 * Hide/Show the library field accordingly to the current selection
	 */
	protected void manageCustomSelectionChoices(IAbstractField field, String option) {
		// A null or any other option hides the library entry.
		if (option != null && option.equals("customValue")) {
			getSheet().getCurrentSection().getEntryByName(customSelectionFields.get(field.getName())).setHidden(false);
		} else {
			getSheet().getCurrentSection().getEntryByName(customSelectionFields.get(field.getName())).setHidden(true);
		}

	}

	/**
	 * Return the current parent context uri
	 */
	protected String getParentContextUri() {

		// The URI is resolved up to the owning workflow or context; for example, an action goes
		// through its task to the workflow. Other parent types give null.
		Object parentContext = getParentContext();

		if (parentContext instanceof IWorkflow) {
			return ((IWorkflow) parentContext).getProtocolURI();
		} else if (parentContext instanceof IResourceDefinition) {
			return ((IResourceDefinition) parentContext).getProtocolURI();
		} else if (parentContext instanceof ITask) {
			return ((ITask) parentContext).getWorkflow().getProtocolURI();
		} else if (parentContext instanceof IAction) {
			return ((IAction) parentContext).getTask().getWorkflow().getProtocolURI();
		} else if (parentContext instanceof IForm) {
			return ((IForm) parentContext).getParentContext().getProtocolURI();
		} else if (parentContext instanceof IProperty) {
			return ((IProperty) parentContext).getParentContext().getProtocolURI();
		}

		return null;

	}

}
