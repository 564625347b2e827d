package com.galtefen.vdoc.sdk.interfaces;

/**
 * A process (a version of a process definition).
 */
public interface IWorkflow {
}
