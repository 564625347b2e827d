package com.galtefen.vdp.ui.framework;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

/**
 * UPLOAD_DIR is read once, when the class loads, from configuration.
 */
public class Constants {

	/** the folder where uploaded files are written before they are stored */
	public static final String UPLOAD_DIR = ConfigurationHelper.getString("vdoc.upload.dir");

	/** the folder, under the storage, of the documents' files */
	public static final String DEFAULT_STORAGE = "storage";

	/** the field class of the JSP browser field type */
	public static final String JSPBROWSER_CLASSNAME = "com.galtefen.vdp.ui.core.document.fields.JSPBrowserField";

	/** the kinds of page a screen is shown in */
	public enum ContainerFamily {
		/**
		 * EASYSITE selects list layouts and lightbox dialogs.
		 */
		DEFAULT, EASYSITE
	}
}
