/*
 * Builds DecimalFormats for the logged-on user. The language comes from the user, or else from
 * LocalizationMap's default, and its Locale supplies the separators. The float, double and
 * BigDecimal formats all share one pattern.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms.utils;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The number formats shown to the logged-on user.
 */
public class NumberFormatUtils {

	/**
	 * This pattern gives grouping and exactly two decimals: with English symbols 1234.5 shows as
	 * "1,234.50", and with German ones as "1.234,50".
	 */
	private static final String PATTERN = "#,##0.00";

	/**
	 * @return the symbols of the logged-on user's language (the default language without one)
	 */
	public static DecimalFormatSymbols initializeDecimalFormatSymbols(IModule module) {
		IUser user = module.getLoggedOnUser();
		String language = user == null || StringUtils.isEmpty(user.getLanguage()) ? LocalizationMap.getDefaultLocal() : user.getLanguage();
		// new Locale(language) carries a language code only, so no country-specific symbols apply.
		return DecimalFormatSymbols.getInstance(new Locale(language));
	}

	public static DecimalFormat getFloatFormat(IModule module, DecimalFormatSymbols symbols) {
		return new DecimalFormat(PATTERN, symbols);
	}

	public static DecimalFormat getDoubleFormat(IModule module, DecimalFormatSymbols symbols) {
		return new DecimalFormat(PATTERN, symbols);
	}

	public static DecimalFormat getBigDecimalFormat(IModule module, DecimalFormatSymbols symbols) {
		return new DecimalFormat(PATTERN, symbols);
	}
}
