package com.galtefen.vdoc.sdk.interfaces;

/**
 * A document of a process.
 */
public interface IWorkflowInstance extends IResource {
}
