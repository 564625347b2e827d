/*
 * Keeps, for each language, one localized object and a list of owners, both in insertion order.
 * The languages listed come from the owners only, and an owner added without a language goes under
 * the default language.
 */
package com.galtefen.vdp.localization.structures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An object of type T per language, with the owners (of type O) of each language.
 */
public class LocalizationObject<T, O> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, T> objects = new LinkedHashMap<String, T>();

	private final Map<String, List<O>> owners = new LinkedHashMap<String, List<O>>();

	/** the languages that have owners */
	public Set<String> getLanguages() {
		// A live view of the owners' keys: a language with only a localized object is not listed.
		return owners.keySet();
	}

	public boolean isOwners() {
		return !owners.isEmpty();
	}

	public void addOwners(String language, O owner) {
		// A null language is filed under LocalizationMap.getDefaultLocal(); the same owner added
		// twice is listed twice.
		owners.computeIfAbsent(language == null ? LocalizationMap.getDefaultLocal() : language, key -> new ArrayList<O>()).add(owner);
	}

	public Map<String, List<O>> getMapLanguageOwners() {
		// The map itself, so changes through it change this object.
		return owners;
	}

	public T getLocalizedObject(String language) {
		return objects.get(language);
	}

	public void setLocalizedObject(String language, T object) {
		objects.put(language, object);
	}
}
