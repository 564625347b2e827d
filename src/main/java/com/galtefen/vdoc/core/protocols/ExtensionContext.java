package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdoc.sdk.interfaces.IExtensionContext;

/**
 * The context in which an update task writes protocol URIs.
 */
public class ExtensionContext implements IExtensionContext {
}
