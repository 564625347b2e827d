package com.galtefen.vdoc.sdk.modules;

/**
 * The base of the SDK module of processes and their documents.
 */
public interface IBaseWorkflowModule extends IModule {
}
