package com.galtefen.vdoc.sdk.modules;

/**
 * A module of the SDK.
 */
public interface IModule {
}
