// Stand-in for the site designer's cache of parsed forms
package com.galtefen.easysite.content.classes;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.easysite.content.definitions.ComponentDefinition;
import com.galtefen.vdp.form.domain.Form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomFormCache {

	private static final Map<Form, CustomFormObject> CACHE = new ConcurrentHashMap<Form, CustomFormObject>();

	/** the form's layout parsed once: its blocks, and the formula of each computed component */
	public static CustomFormObject getCustomFormObject(Form form) {
		if (form == null) {
			return null;
		}
		return CACHE.computeIfAbsent(form, key -> {
			CustomFormObject object = new CustomFormObject(key.getLayout());
			for (ComponentDefinition component : key.getLayout().findAllComponentDefinition()) {
				if (component.getValue("formula") != null) {
					object.getListFieldFormula().put((String) component.getValue("name"), new Formula((String) component.getValue("formula")));
				}
			}
			return object;
		});
	}
}
