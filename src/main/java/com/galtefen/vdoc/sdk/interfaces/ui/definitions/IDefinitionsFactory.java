package com.galtefen.vdoc.sdk.interfaces.ui.definitions;

/**
 * Creates the UI definitions of the SDK.
 */
public interface IDefinitionsFactory {
}
