package com.galtefen.vdoc.sdk.modules;

/**
 * The SDK module of processes and their documents.
 */
public interface IWorkflowModule extends IBaseWorkflowModule {
}
