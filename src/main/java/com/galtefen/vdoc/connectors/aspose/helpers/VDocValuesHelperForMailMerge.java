package com.galtefen.vdoc.connectors.aspose.helpers;

import com.aspose.words.DocumentBuilder;
import com.aspose.words.Shape;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.lists.domain.List;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.CollectionUtils;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts property values into the text merged into Word fields. Hyperlinks and images are
 * inserted directly through the builder.
 */
public class VDocValuesHelperForMailMerge {

	private static final Logger LOG = Logger.getLogger(VDocValuesHelperForMailMerge.class);

	private static final String SYS_TITLE = "sys_Title";

	public static final String IMAGE_FIELD_PREFIX = "Image:";

	private VDocValuesHelperForMailMerge() {
	}

	/**
	 * Replace a field in document with the value of property.
	 * 
	 * @param resource
	 *            the resource, for which the mail merging is originated from
	 * @param documentBuilder
	 *            document builder instance
	 * @param value
	 *            value of property
	 * @param fieldName
	 *            name of a field in Word document to replace
	 * @param locale
	 *            locale of user who initiate the merging
	 * @throws Exception
	 *             if an error occurs while replacing field with value
	 */
	@SuppressWarnings("resource")
	public static Object getValue(IResource resource, DocumentBuilder documentBuilder, Object value, String fieldName,
			String locale) throws Exception {

		// A null value is returned as is, so nothing is inserted.
		if (value == null) {
			return null;
		}
		// Image field
		if (fieldName.startsWith(IMAGE_FIELD_PREFIX)) {
			// The prefix is tested before the value type, so image fields ignore the passed value
			// and read the property. For example, "Image:photo" reads property "photo".
			String nonImagePrefixedFieldName = fieldName.replaceFirst(IMAGE_FIELD_PREFIX, "");
			value = getImageValue(resource, nonImagePrefixedFieldName);
		} else if (value instanceof BigDecimal) {
			// toPlainString avoids exponent notation: 1E+3 becomes "1000".
			value = ((BigDecimal) value).toPlainString();
		} else if (value instanceof Period) {
			value = getPeriodValue((Period) value);
		} else if (value instanceof IUser || value instanceof IOrganization || value instanceof ILocalization
				|| value instanceof IGroup) {
			value = getDirectoryValue(value);
		}
		// Linked resource field
		else if (value instanceof ILinkedResource) {
			// The hyperlink is inserted at the field itself; only the definition name is returned.
			value = getLinkedResourceValue(documentBuilder, (ILinkedResource) value, fieldName);
		} else if (value instanceof IWorkflowInstance) {
			// Related process field
			value = getWorkflowInstanceValue(documentBuilder, (IWorkflowInstance) value, fieldName);
		} else if (value instanceof IAttachment) {
			// Attachment field.
			getAttachmentValue(documentBuilder, (IAttachment) value, fieldName);
		} else if (value instanceof Collection) {
			// An empty collection merges as "" rather than null.
			if (((Collection) value).isEmpty()) {
				return "";
			}
			// Only the first element decides the branch. Attachments and process instances are
			// each inserted at the field, and the collection itself is returned.
			Object object = ((Collection) value).iterator().next();
			if (object instanceof IAttachment || object instanceof IWorkflowInstance) {
				for (Object attachment : (Collection) value) {
					getValue(resource, documentBuilder, attachment, fieldName, locale);
				}
			} else {
				IWorkflowModule workflowModule = null;
				String separator = "";
				try {
					workflowModule = Modules.getWorkflowModule();
					separator = workflowModule.getConfiguration()
							.getStringProperty("com.vdoc.connector.aspose.collection.separator");
					// Without a configured separator, "," is used.
					if (StringUtils.isEmpty(separator)) {
						separator = ",";
					}
				} finally {
					Modules.releaseModule(workflowModule);
				}

				StringBuilder textBuilder = new StringBuilder();
				Collection<Object> values = CollectionUtils.cast(value, Object.class);
				for (Object o : values) {
					// Elements are converted recursively; a null result is appended as "null".
					textBuilder.append(getValue(resource, documentBuilder, o, fieldName, locale)).append(separator);
				}
				if (!values.isEmpty()) {
					// This drops the trailing separator, e.g. "a,b," becomes "a,b".
					textBuilder.setLength(textBuilder.length() - separator.length());
					value = textBuilder.toString();
				}
			}

		} else if (value instanceof String) {
			// Any failure, such as a missing property or list, keeps the raw string. Only lists of
			// type 800 have the value replaced by its label.
			try {
				// Try to obtain the list and get value
				IList list = resource.getDefinition().getProperty(fieldName).getList();
				if (list != null) {
					List nativeList = (List) list.getNativeObject();
					if (nativeList.getType() == 800) {
						value = nativeList.getValueLabel((String) value, locale, true);
					}
				}
			} catch (Exception e) {
				// the value is kept as is
			}
		}

		return value;
	}

	/**
	 * Make a linked resource value to be a hyperlink.
	 * 
	 * @param documentBuilder
	 *            document builder instance
	 * @param linkedResource
	 *            linked resource
	 * @param fieldName
	 *            a field name in Word document to replace
	 * @throws Exception
	 *             if an error occurs while executing request
	 */
	@SuppressWarnings("static-access")
	private static String getLinkedResourceValue(DocumentBuilder documentBuilder, ILinkedResource linkedResource,
			String fieldName) throws Exception {
		String name = null;
		// The title is appended when present, giving "Name : Title".
		name = (String) linkedResource.getValue(SYS_TITLE) == null ? linkedResource.getName()
				: linkedResource.getName() + " : " + (String) linkedResource.getValue(SYS_TITLE);
		// Only catalog type 4 gets a hyperlink. Other linked resources insert nothing here and
		// merge only the definition name.
		if (linkedResource.getCatalog().getType() == 4) {
			String baseUrl = AsposeFileTypeHelper.retrieveBaseUrl(Navigator.getNavigator())
					+ "/navigation?class=resource&method=edit&object=";
			documentBuilder.moveToMergeField(fieldName);
			// The previous style is restored so text after the hyperlink does not keep style 85.
			int previousStyleIdentifier = documentBuilder.getFont().getStyleIdentifier();
			documentBuilder.getFont().setStyleIdentifier(85);
			documentBuilder.insertHyperlink(name, baseUrl + linkedResource.getProtocolURI(), false);
			documentBuilder.getFont().setStyleIdentifier(previousStyleIdentifier);
		}
		
		return linkedResource.getDefinition().getName();
	}

	/**
	 * Make a workflowInstance value to be a hyperlink.
	 * 
	 * @param documentBuilder
	 *            document builder instance
	 * @param workflowInstance
	 *            workflowInstance resource
	 * @param fieldName
	 *            a field name in Word document to replace
	 * @throws Exception
	 *             if an error occurs while executing request
	 */
	@SuppressWarnings("static-access")
	private static String getWorkflowInstanceValue(DocumentBuilder documentBuilder, IWorkflowInstance workflowInstance,
			String fieldName) throws Exception {
		String name = (String) workflowInstance.getValue(SYS_TITLE) == null ? workflowInstance.getName()
				: workflowInstance.getName() + " : " + (String) workflowInstance.getValue(SYS_TITLE);

		String baseUrl = AsposeFileTypeHelper.retrieveBaseUrl(Navigator.getNavigator())
				+ "/navigation?class=treatment&method=edit&object=";
		documentBuilder.moveToMergeField(fieldName);
		int previousStyleIdentifier = documentBuilder.getFont().getStyleIdentifier();
		documentBuilder.getFont().setStyleIdentifier(85);
		documentBuilder.insertHyperlink(name, baseUrl + workflowInstance.getProtocolURI(), false);
		documentBuilder.getFont().setStyleIdentifier(previousStyleIdentifier);

		return workflowInstance.getDefinition().getName();
	}

	/**
	 * Get a directory value as string.
	 * 
	 * @param value
	 *            the value of directory object
	 * @return the full name if directory value is {@link IUser}, or the
	 *         directory object label if directory value is {@link IGroup},
	 *         {@link IOrganization} or {@link ILocalization}
	 */
	private static String getDirectoryValue(Object value) {
		// Any other type yields "".
		String returnValue = "";
		if (value instanceof IUser) {
			returnValue = ((IUser) value).getFullName();
		} else if (value instanceof IGroup) {
			returnValue = ((IGroup) value).getLabel();
		} else if (value instanceof IOrganization) {
			returnValue = ((IOrganization) value).getLabel();
		} else if (value instanceof ILocalization) {
			returnValue = ((ILocalization) value).getLabel();
		}
		return returnValue;
	}

	/**
	 * Get a period value as string.
	 * 
	 * @param period
	 *            period value
	 */
	private static String getPeriodValue(Period period) {
		Date startDate = period.getStartDate();
		Date endDate = period.getEndDate();
		String returnValue = "";
		IWorkflowModule workflowModule = null;
		try {
			workflowModule = Modules.getWorkflowModule();
			// The period is formatted only when both dates are set; otherwise it merges as "".
			if (startDate != null && endDate != null) {
				String format = workflowModule.getConfiguration()
						.getStringProperty("com.vdoc.connector.aspose.period.format");
				SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
				String formattedStartDate = dateFormatter.format(startDate);
				String formattedEndDate = dateFormatter.format(endDate);
				returnValue = workflowModule.getStaticString("LG_DATE_PERIOD_FROM") + " " + formattedStartDate + " "
						+ workflowModule.getStaticString("LG_DATE_PERIOD_TO") + " " + formattedEndDate;
			}
		} finally {
			// The module is released even when formatting fails.
			Modules.releaseModule(workflowModule);
		}
		
		return returnValue;
	}

	/**
	 * Get image as byte array if image field.
	 * 
	 * @param resource
	 *            the resource for which the mail merging originated from
	 * @param propertyName
	 *            the property of resource that should have value of {@link IAttachment}
	 *            value and should have specific format
	 */
	public static byte[] getImageValue(IResource resource, String propertyName) throws Exception {
		Collection<IAttachment> attachmentCollection = (Collection<IAttachment>) resource.getValue(propertyName);
		// No attachment gives null, and more than one is rejected. The property value must be a
		// collection of attachments.
		if (attachmentCollection.isEmpty()) {
			return null;
		}
		if (attachmentCollection.size() > 1) {
			throw new IllegalArgumentException("Aspose image field supports only one file");
		}
		return attachmentCollection.iterator().next().getContent();
	}

	/**
	 * Replace the field with an image attachment, or with a hyperlink to the
	 * attachment if it is not an image
	 * 
	 * @param documentBuilder
	 *            document builder instance
	 * @param attachment
	 *            image attachment
	 * @param fieldName
	 *            a field name in Word document to replace
	 * @throws Exception
	 *             if an error occurs while executing request
	 */
	private static void getAttachmentValue(DocumentBuilder documentBuilder, IAttachment attachment, String fieldName)
			throws Exception {

		InputStream in = attachment.getInputStream();
		if (in != null) {
			BufferedImage img = null;
			// ImageIO.read returns null when no installed reader recognizes the content, which
			// selects the hyperlink branch.
			img = ImageIO.read(in);
			// if it is not image, add only hyperlink
			if (img == null) {
				String baseUrl = AsposeFileTypeHelper.retrieveBaseUrl(Navigator.getNavigator());
				documentBuilder.moveToMergeField(fieldName);
				int previousStyleIdentifier = documentBuilder.getFont().getStyleIdentifier();
				documentBuilder.getFont().setStyleIdentifier(85);
				documentBuilder.insertHyperlink(attachment.getName(), baseUrl + attachment.getURI(), false);
				documentBuilder.getFont().setStyleIdentifier(previousStyleIdentifier);
			} else {
				documentBuilder.moveToMergeField(fieldName);

				documentBuilder.getRowFormat().getHeightRule();
				Shape image = documentBuilder.insertImage(img);
				// fit the image to a row of fixed height
				if (documentBuilder.getRowFormat().getHeightRule() == 1) {
					image.setAspectRatioLocked(true);
					image.setHeight(documentBuilder.getRowFormat().getHeight());
				}
			}
			// A non-breaking space is added after the inserted image or link.
			documentBuilder.insertHtml("&nbsp;");
			in.close();
		}

	}

}
