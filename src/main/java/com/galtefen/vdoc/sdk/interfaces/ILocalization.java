package com.galtefen.vdoc.sdk.interfaces;

/**
 * A localization of the directory.
 */
public interface ILocalization {
}
