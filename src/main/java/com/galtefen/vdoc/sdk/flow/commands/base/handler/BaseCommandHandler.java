/*
 * Runs the shared request cycle for command handlers. initialize stores the session settings, then
 * evaluate resolves the user context, rejects anonymous callers except for authentication, reads
 * the input stream with XStream, calls the subclass's getCommandOutput and writes any non-null
 * result back. Subclasses supply the command logic and the XStream aliases for input and output.
 * initialize must run before evaluate, which dereferences the workflow module and command name set
 * there.
 */
package com.galtefen.vdoc.sdk.flow.commands.base.handler;

import com.galtefen.vdoc.sdk.flow.commands.impl.common.beans.json.JettisonMappedXmlDriver;
import com.galtefen.vdoc.sdk.flow.commands.impl.workflow.view.beans.converter.DefinitionContentConverter;
import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandHandler;
import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandInput;
import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandOutput;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public abstract class BaseCommandHandler implements ICommandHandler {
	
	protected final static Logger log = Logger.getLogger(BaseCommandHandler.class);
	protected IWorkflowModule iWorkflowModule = null;		// The workflow module
	protected HierarchicalStreamDriver driver = null;		// The XStream driver (JSON or XML)
	protected String login = null;							// The current user login
	protected String flowMode = null;						// The flow mode (output format)
	protected String command = null;						// The command name
	protected IExecutionContext iExecutionContext = null;
	protected IContext iContext = null;	// Information about the user
	protected boolean useLabels;

	public void initialize(IWorkflowModule iWorkflowModule, IExecutionContext iExecutionContext, HierarchicalStreamDriver driver,  String login, String flowMode, String command, boolean useLabels) {
		this.iWorkflowModule = iWorkflowModule;
		this.driver = driver;
		this.iExecutionContext = iExecutionContext;
		this.login = login;
		this.flowMode = flowMode;
		this.command = command;
		this.useLabels = useLabels;
	}

	/**
	 * input: command input fluxe to be deserialized
	 * output: command output fluxe to return
	 * @param is
	 * @param os
	 * @throws Exception 
	 */
	public void evaluate(java.io.InputStream is, java.io.OutputStream os) throws Exception {
		ICommandInput iCommandInput = null;

		// Check the login (if not set anonymous)
		if( this.login == null ) {
			// A null login falls back to "anonymous", so the context lookup always gets a login;
			// the anonymous check below then rejects it for every command except authentication.
			this.login = "anonymous";
		}

		// Retrieve the information for this user
		this.iContext = this.iWorkflowModule.getContextByLogin(this.login);

		// Only the authentication command may be used anonymously
		if (!this.command.equals("portal.authenticate") && this.iContext.getUser().isAnonymous()) {
			throw new IllegalArgumentException("Annomymous usage is not allowed");
		}

		// unserialize the command input
		if( !this.command.equals("io.upload") ) {
			// io.upload skips deserialization, so getCommandOutput receives a null input for that
			// command and the stream is not read here.
			iCommandInput = unserialize(is);

			if( iCommandInput == null ) {
				throw new IllegalArgumentException("Unserialize incorrect");
			}
		}

		// Call the implementation
		ICommandOutput iCommandOutput = getCommandOutput(iCommandInput);

		// A null output writes nothing to the output stream.
		if( iCommandOutput != null ) {
			// Serialize in the output stream the command output
			serialize(iCommandOutput, os);
		}
	}

	public abstract ICommandOutput getCommandOutput(ICommandInput iCommandInput) throws Exception;

	protected abstract void fillAliasInput(XStream xStream);
	protected abstract void fillAliasOutput(XStream xStream);

	protected ICommandInput unserialize(InputStream is){
		ICommandInput input=null;
		XStream xStream=new XStream(this.driver);
		// Default security denies all types; only ICommandInput subtypes and classes under the
		// com.galtefen.vdoc package tree may then be built from the stream.
		XStream.setupDefaultSecurity(xStream);
		xStream.allowTypeHierarchy(ICommandInput.class);
		xStream.allowTypesByWildcard(new String[] { "com.galtefen.vdoc.**" });

		// With the Jettison driver, reference tracking is turned off, so input is read without
		// reference paths.
		if( this.driver instanceof JettisonMappedXmlDriver) {
			xStream.setMode(XStream.NO_REFERENCES);
		}

		fillAliasInput(xStream);

		// The two view commands need DefinitionContentConverter registered to read their
		// definition content.
		if( this.command.equals("workflow.view") || this.command.equals("project.view") ) {
			xStream.registerConverter(new DefinitionContentConverter());	    	
		}

		input = (ICommandInput)xStream.fromXML(is);

		return input;
	}

	protected void serialize(ICommandOutput iCommandOutput, OutputStream os ){
		// jsonformatted replaces the driver field itself, so the JSON driver stays in place for
		// any later call on this handler.
		if (this.flowMode.equals("jsonformatted")){
			this.driver=new JsonHierarchicalStreamDriver();
		}

		XStream xStream = new XStream(this.driver);

		// Both JSON drivers use NO_REFERENCES, so repeated objects are written in full rather than
		// as reference paths.
		if (this.driver instanceof JsonHierarchicalStreamDriver || this.driver instanceof JettisonMappedXmlDriver) {
			xStream.setMode(XStream.NO_REFERENCES);
		}

		prepareOutput(iCommandOutput, xStream);
		
		try {
			// Output is written as UTF-8; the checked encoding exception is only logged, not
			// thrown.
			xStream.toXML(iCommandOutput, new OutputStreamWriter(os, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			log.error("Error in BaseCommandHandler serialize method : " + e.toString(), e);
		}
	}

	/**
	 * Subclasses may override this to adjust the XStream before writing; the default only applies
	 * the output aliases.
	 */
	protected void prepareOutput(ICommandOutput iCommandOutput, XStream xStream) {
		fillAliasOutput(xStream);
	}
	
	/**
	 * Empty cleanup hook that subclasses may override.
	 */
	public void unitialize(){
		
	}
}
