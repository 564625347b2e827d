/*
 * Describes one parameter of a formula function: its type, owning function and position. It also
 * holds a settable default, description, label, varargs flag and current value. getLabel resolves
 * the shown label through the localization map.
 */
package com.galtefen.vdoc.sdk.functions;

import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.utils.StringUtils;

/**
 * An argument of a formula function: a parameter of its method 'execute', with the declared label and default value.
 */
public class FormulaFunctionArgument {

	private final Class<?> clazz;

	private final FormulaFunction function;

	private final int index;

	private Object defaultValue;

	private String description;

	private String label;

	private boolean varargs;

	private Object value;

	public FormulaFunctionArgument(Class<?> clazz, FormulaFunction function, int index) {
		this.clazz = clazz;
		this.function = function;
		this.index = index;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public int getIndex() {
		return index;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the localized label, by default formula.function.<name>.argument<index>.label
	 */
	public String getLabel(String language) {
		// An empty label falls back to a key built from the lower-cased function name and the
		// index. For a function named Sum and index 1, the key is
		// formula.function.sum.argument1.label. A set label is looked up as a key too, not shown
		// as is.
		String key = StringUtils.isEmpty(label) ? "formula.function." + function.getName().toLowerCase() + ".argument" + index + ".label" : label;
		return LocalizationMap.getString(key, language);
	}

	public boolean isVarargs() {
		return varargs;
	}

	public void setVarargs(boolean varargs) {
		this.varargs = varargs;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
