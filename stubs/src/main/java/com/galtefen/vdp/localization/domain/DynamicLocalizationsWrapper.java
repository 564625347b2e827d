// Stand-in for the process engine's dynamic localizations: a label per language
package com.galtefen.vdp.localization.domain;

import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicLocalizationsWrapper implements IDynamicLocalizationsWrapper {

	private final Map<String, String> labels = new LinkedHashMap<>();

	public DynamicLocalizationsWrapper getLocalizationContainer() {
		return this;
	}

	public Collection<String> getSupportedLanguages() {
		return labels.keySet();
	}

	public String getLabel(String language) {
		return labels.get(language);
	}

	public void setLabel(String language, String label) {
		labels.put(language, label);
	}
}
