package com.galtefen.commons.utils;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

import java.util.Arrays;

public class ModuleHelper {

	/**
	 * @return true when the module is listed in vdoc.modules.active
	 */
	public static boolean isModuleActive(String name) {
		return Arrays.asList(ConfigurationHelper.getStringArray("vdoc.modules.active")).contains(name.trim());
	}
}
