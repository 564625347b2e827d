/*
 * Turns a property value into text and writes it into a bookmark. text picks a format by the
 * value's runtime type and recurses into collections, and setType gives the result to
 * Bookmark.setText. The text depends only on the value, the module's configuration and the
 * language.
 */
package com.galtefen.vdoc.connectors.aspose.helpers;

import com.aspose.words.Bookmark;
import com.aspose.words.DocumentBuilder;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.structs.Period;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes a property's value as the text of a bookmark.
 */
public class VDocValuesHelperForBookmarks {

	private VDocValuesHelperForBookmarks() {
	}

	/**
	 * @param propertyName the column of a table row, or null for a property of the instance
	 */
	public static void setType(IWorkflowInstance workflowInstance, Object value, Bookmark bookmark, String propertyName, DocumentBuilder builder,
			IWorkflowModule workflowModule, String language) {
		// The bookmark's current text is replaced by the formatted value.
		bookmark.setText(text(value, workflowModule, language));
	}

	private static String text(Object value, IWorkflowModule workflowModule, String language) {
		if (value == null) {
			return "";
		}
		if (value instanceof Collection) {
			// The separator comes from the module's configuration, and a comma is used when it is
			// unset or empty, so the values 1 and 2 give "1,2".
			String separator = workflowModule.getConfiguration().getStringProperty("com.vdoc.connector.aspose.collection.separator");
			List<String> texts = new ArrayList<>();
			for (Object element : (Collection<?>) value) {
				// Each element is formatted by the same rules, nested collections included, and a
				// null element becomes an empty entry.
				texts.add(text(element, workflowModule, language));
			}
			return String.join(separator == null || separator.isEmpty() ? "," : separator, texts);
		}
		if (value instanceof BigDecimal) {
			// The plain string avoids exponent notation, so 1E+3 prints as 1000.
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Date) {
			// Uses the short date style of the language's locale, or of the JVM default when no
			// language is given.
			return DateFormat.getDateInstance(DateFormat.SHORT, language == null ? Locale.getDefault() : new Locale(language)).format((Date) value);
		}
		if (value instanceof Period) {
			SimpleDateFormat format = new SimpleDateFormat(workflowModule.getConfiguration().getStringProperty("com.vdoc.connector.aspose.period.format"));
			Period period = (Period) value;
			// A period missing either end prints nothing rather than half a range. Otherwise the
			// start and end are joined with " - " in the configured pattern.
			return period.getStartDate() == null || period.getEndDate() == null ? ""
					: format.format(period.getStartDate()) + " - " + format.format(period.getEndDate());
		}
		if (value instanceof IUser) {
			return ((IUser) value).getFullName();
		}
		if (value instanceof IAttachment) {
			return ((IAttachment) value).getName();
		}
		// Checked after IUser and IAttachment, so a value that is also one of those keeps the full
		// name or file name.
		if (value instanceof IResource) {
			return ((IResource) value).getName();
		}
		return value.toString();
	}
}
