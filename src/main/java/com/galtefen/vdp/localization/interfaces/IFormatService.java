package com.galtefen.vdp.localization.interfaces;

/**
 * The formats (language, numbers, dates) of a user.
 */
public interface IFormatService {

	public String getLanguage();
}
