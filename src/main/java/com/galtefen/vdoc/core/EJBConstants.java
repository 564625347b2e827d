package com.galtefen.vdoc.core;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

public class EJBConstants {

	/** the folder of the web application (WEB-INF/storage holds the files an import names by guid) */
	public static final String WAR_FOLDER = ConfigurationHelper.getString("vdoc.war.folder");
}
