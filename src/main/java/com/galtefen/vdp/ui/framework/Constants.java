package com.galtefen.vdp.ui.framework;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

public class Constants {

	/** the folder where uploaded files are written before they are stored */
	public static final String UPLOAD_DIR = ConfigurationHelper.getString("vdoc.upload.dir");
}
