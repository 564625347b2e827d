package com.galtefen.vdoc.sdk.interfaces;

public interface IDynamicLocalizationsWrapper {

	public String getLabel(String language);
}
