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
 * Custom helper to be used to get the values from vdoc object to populate the
 * merge fields with custom specific field values.
 * 
 * 
 */
@SuppressWarnings({
        "rawtypes", "unchecked"
})
public class VDocValuesHelperForMailMerge {
	private final static Logger LOG = Logger.getLogger(VDocValuesHelperForMailMerge.class);
	private VDocValuesHelperForMailMerge() {}

	
	/**
	 * Function to manage to convert the value to a string
	 * which would be put in the word document mail merge field
	 * 
	 * @param resource the resource being manipulated
	 * @param builder the documentBuilder
	 * @param value the value of the field
	 * @param fieldName the name of the field
	 * @param locale the locale of the user
	 * @return the string representation of the field for the wordmail merge
	 * @throws Exception 
	 */
	public static Object getValue(IResource resource,DocumentBuilder builder,Object value,String fieldName,String locale) throws Exception {
		// A null value stays null and no conversion is tried.
		if(value == null)
			return null;
		// The image prefix is checked before any type test, so an "Image:" field always yields the
		// raw bytes of its single attachment, whatever the type of value. The property is read
		// under the unprefixed name, e.g. "Image:Photo" reads "Photo".
		if (fieldName.startsWith(IMAGE_FIELD_PREFIX)) {
            String nonImagePrefixedFieldName = fieldName.replaceFirst(IMAGE_FIELD_PREFIX, "");
            value = getImageValue(resource, nonImagePrefixedFieldName);
        }else if(value instanceof BigDecimal){
			// This avoids exponent notation, e.g. 1E+3 becomes "1000".
			value = ((BigDecimal)value).toPlainString();
		}else if(value instanceof Period){
			value=getPeriodValue((Period)value);
		}else if(value instanceof IUser || value instanceof IOrganization || value instanceof ILocalization || value instanceof IGroup){
			value = getDirectoryValue(value); 
		}else if(value instanceof ILinkedResource){
			value = getLinkedResourceValue(builder, (ILinkedResource)value, fieldName);
		}else if(value instanceof IWorkflowInstance){
			value = getWorkflowInstanceValue(builder, (IWorkflowInstance)value, fieldName);
		}else if(value instanceof IAttachment){
			getAttachmentValue(builder, (IAttachment)value,fieldName);
		}else if(value instanceof Collection){
			// An empty collection gives an empty string rather than null.
			if(((Collection)value).isEmpty()) return "";
			// The first element decides how the whole collection is handled, so a mixed collection
			// follows the type of its first element.
			Object element=((Collection)value).iterator().next();
			if(element instanceof IAttachment || element instanceof IWorkflowInstance){
				// Attachments and workflow instances are written straight into the document at the
				// merge field, one after another, and the collection itself is returned unchanged.
				for (Object object : (Collection)value){
					getValue(resource, builder, object,fieldName,locale);
				}
			}else{
				IWorkflowModule workflowModule = null;
				String separator="";
				try{
					workflowModule=Modules.getWorkflowModule();
					// A missing or empty separator setting falls back to a comma.
					separator = workflowModule.getConfiguration().getStringProperty("com.vdoc.connector.aspose.collection.separator");
					if(StringUtils.isEmpty(separator)){
						separator=",";
					}
				}finally{
					// The module is released even when reading the configuration throws.
					Modules.releaseModule(workflowModule);
				}
				StringBuilder textBuilder = new StringBuilder();
				Collection<Object> values= CollectionUtils.cast(value, Object.class);
				for (Object o : values) {
					// Elements go through getValue again, so a null element is appended as the
					// text "null".
					textBuilder.append(getValue(resource, builder, o, fieldName,locale)).append(separator);
				}
				if(!values.isEmpty()){
					// This drops the trailing separator, e.g. ["a","b"] with ", " builds "a, b, "
					// and keeps "a, b".
					textBuilder.setLength(textBuilder.length()-separator.length());
					value=textBuilder.toString();
				}
			}
		}else if(value instanceof String){
			try{
				// Any failure while resolving the field's list keeps the raw string.
				IList list = resource.getDefinition().getProperty(fieldName).getList();
				// 800: list column type whose values have a label to display
				if(list!=null && ((List)list.getNativeObject()).getType() == 800){
					value=((List)list.getNativeObject()).getValueLabel((String)value,locale,true);
				}
			}catch(Exception e){
				
			}
		}
		return value;
	}
	
	private static final String SYS_TITLE = "sys_Title";
	
	private static String getLinkedResourceValue(DocumentBuilder builder,
			ILinkedResource value, String fieldName) throws Exception {
		// The display text is "Name : Title", or only the name when sys_Title is null.
		String title=(String) value.getValue(SYS_TITLE) == null ?  value.getName() : value.getName()+" : "+(String) value.getValue(SYS_TITLE);	
		// only catalogs of type 4 get a hyperlink
		if(value.getCatalog().getType() == 4) {
			String baseUrl = AsposeFileTypeHelper.retrieveBaseUrl(Navigator.getNavigator().getExecutionContext()) + "/navigation?class=resource&method=edit&object=";
			builder.moveToMergeField(fieldName);
			int previousStyleIdentifier = builder.getFont().getStyleIdentifier();
			// 85: hyperlink style
			builder.getFont().setStyleIdentifier(85);
			builder.insertHyperlink(title, baseUrl+value.getProtocolURI(), false);
			// The previous style is restored so the text after the link does not take the
			// hyperlink style.
			builder.getFont().setStyleIdentifier(previousStyleIdentifier);
		}
		// The hyperlink is already in the document, and the definition name is returned as the
		// field value.
		return value.getDefinition().getName();
	}
	
	private static String getWorkflowInstanceValue(DocumentBuilder builder, IWorkflowInstance value, String fieldName)
			throws Exception  {
		String title=(String) value.getValue(SYS_TITLE) == null ?  value.getName() : value.getName()+" : "+(String) value.getValue(SYS_TITLE);
		String baseUrl = AsposeFileTypeHelper.retrieveBaseUrl(Navigator.getNavigator().getExecutionContext()) + "/navigation?class=treatment&method=edit&object=";
		builder.moveToMergeField(fieldName);
		int previousStyleIdentifier = builder.getFont().getStyleIdentifier();
		// 85: hyperlink style
		builder.getFont().setStyleIdentifier(85);
		builder.insertHyperlink(title, baseUrl+value.getProtocolURI(), false);
		builder.getFont().setStyleIdentifier(previousStyleIdentifier);
		return value.getDefinition().getName();
	}
	
	
	// Any other type gives an empty string.
	private static String getDirectoryValue(Object value) {
		String returnValue = "";
		if (value instanceof IUser){
			returnValue=((IUser)value).getFullName();
		}else if(value instanceof IGroup){
			returnValue=((IGroup)value).getLabel();
		}else if(value instanceof IOrganization){
			returnValue = ((IOrganization)value).getLabel(); 
		}else if (value instanceof ILocalization){
			returnValue=((ILocalization)value).getLabel();
		}
		return returnValue;
	}
	
	private static String getPeriodValue(Period period){
		Date startDate = period.getStartDate();
		Date endDate = period.getEndDate();
		String returnValue = "";
		IWorkflowModule workflowModule = null;
		try{
			workflowModule=Modules.getWorkflowModule();
			// If either date is missing, the period gives an empty string.
			if ((startDate != null) && (endDate != null)){
				String format = workflowModule.getConfiguration().getStringProperty("com.vdoc.connector.aspose.period.format");
				SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
				String formattedStartDate = dateFormatter.format(startDate);
				String formattedEndDate = dateFormatter.format(endDate);
				// The dates are joined with the localized from/to words, e.g. "<from> 01/02 <to>
				// 03/04".
				returnValue=workflowModule.getStaticString("LG_DATE_PERIOD_FROM") + " " + formattedStartDate + " " + workflowModule.getStaticString("LG_DATE_PERIOD_TO") + " " + formattedEndDate;
			}		
		}finally{
			Modules.releaseModule(workflowModule);
		}
		return returnValue;
	}	

    /**
     * Prefix that indicates the field contains an image.
     */
    public static final String IMAGE_FIELD_PREFIX = "Image:";

    /**
     * Returns the content of the single image attached to the given property.
     * 
     * @param resource
     *            The resource.
     * @param i_strPropertyName
     *            The property, containing the information of an image.
     * @return The image content, or null if no file is attached.
     * @throws Exception the exception thrown.
     */
    public static byte[] getImageValue (IResource resource, final String i_strPropertyName) throws Exception {
        Collection<IAttachment> attachments = (Collection<IAttachment>) resource.getValue(i_strPropertyName);
        // No attachment gives null and more than one throws, so an image field holds at most one
        // file.
        if (attachments.isEmpty()) {
            return null;
        } else if (attachments.size() > 1) {
            throw new IllegalArgumentException("Aspose image field supports only one file");
        }
        return attachments.iterator().next().getContent();
    }
	
	/**
	 * Inserts an attachment into a word file.
	 * 
	 * @param builder The builder to insert the attachment
	 * @param value The attached file to insert.
	 * @param fieldName The field where to attach the file.
	 * @throws Exception Exception that can be thrown. 
	 */
	private static void getAttachmentValue(DocumentBuilder builder, IAttachment value,String fieldName) throws Exception {
        // A null stream inserts nothing into the document.
        InputStream inputStream = value.getInputStream();
        if (inputStream != null) {
            BufferedImage img = null;
            // ImageIO returns null when no installed reader recognizes the format, and such files
            // become a hyperlink instead.
            img = ImageIO.read(inputStream);
            // The inputStream is not an image.
            if (img == null) {
                String baseUrl = AsposeFileTypeHelper.retrieveBaseUrl(Navigator.getNavigator().getExecutionContext());
                builder.moveToMergeField(fieldName);
                int previousStyleIdentifier = builder.getFont().getStyleIdentifier();
                // 85: hyperlink style
                builder.getFont().setStyleIdentifier(85);
                builder.insertHyperlink(value.getName(), baseUrl + value.getURI(), false);
                builder.getFont().setStyleIdentifier(previousStyleIdentifier);
            } else {
                builder.moveToMergeField(fieldName);
                Shape shape = builder.insertImage(img);
                // 1: exact row height, the image is scaled to fit it
                if(builder.getRowFormat().getHeightRule()==1){
                    // The aspect ratio is locked before the height is set, so the width scales
                    // along with the height.
                    shape.setAspectRatioLocked(true);
                    shape.setHeight(builder.getRowFormat().getHeight());
                }
            }
            // A non-breaking space follows the inserted link or image in both branches.
            builder.insertHtml("&nbsp;");
            inputStream.close();
        }
	}
}
