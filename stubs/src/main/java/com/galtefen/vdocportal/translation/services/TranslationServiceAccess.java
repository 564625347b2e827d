// Stand-in for the translation service: the locales of which the platform ships messages (localization/messages_xx)
package com.galtefen.vdocportal.translation.services;

import com.galtefen.vdp.localization.structures.LocalizationMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class TranslationServiceAccess {

	public static Collection<Locale> getAvailableLocales() {
		Collection<Locale> locales = new ArrayList<Locale>();
		locales.add(new Locale(LocalizationMap.getDefaultLocal()));
		for (String language : Locale.getISOLanguages()) {
			if (!language.equals(LocalizationMap.getDefaultLocal())
					&& TranslationServiceAccess.class.getResource("/localization/messages_" + language + ".properties") != null) {
				locales.add(new Locale(language));
			}
		}
		return locales;
	}
}
