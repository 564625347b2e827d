package com.galtefen.vdoc.sdk.flow.commands.interfaces;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A flow command: initialized with the caller's module, context and format, evaluated on the input stream.
 */
public interface ICommandHandler {

	public void initialize(IWorkflowModule iWorkflowModule, IExecutionContext iExecutionContext, HierarchicalStreamDriver driver, String login, String flowMode, String command, boolean useLabels);

	public void evaluate(InputStream is, OutputStream os) throws Exception;

	public void unitialize();
}
