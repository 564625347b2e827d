package com.galtefen.vdoc.sdk.interfaces;

/**
 * The context in which protocol URIs are written.
 */
public interface IExtensionContext {
}
