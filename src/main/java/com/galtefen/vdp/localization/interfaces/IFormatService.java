package com.galtefen.vdp.localization.interfaces;

/**
 * Formats dates and numbers for a user.
 */
public interface IFormatService {

	String getLanguage();
}
