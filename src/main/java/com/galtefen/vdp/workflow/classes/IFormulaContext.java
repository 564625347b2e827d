package com.galtefen.vdp.workflow.classes;

/**
 * The context a formula is evaluated in (a resource, a workflow instance, ...), handed to each formula function.
 */
public interface IFormulaContext {
}
