package com.galtefen.vdoc.sdk.interfaces.ui.components;

/**
 * Creates the UI components of the SDK.
 */
public interface IComponentsFactory {
}
