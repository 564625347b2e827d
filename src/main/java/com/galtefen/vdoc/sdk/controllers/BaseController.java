package com.galtefen.vdoc.sdk.controllers;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Base of the navigation controllers: parseRequest(request), then doProcess(ec) writes the result.
 */
public abstract class BaseController {

	public abstract void parseRequest(IExecutionContext.IRequest request) throws IOException;

	protected void checkSecurity(IExecutionContext.IRequest request) {
		if (!isAuthorized(request)) {
			request.setAttribute("controller.result", new Result(this, "failure", "Access restricted"));
		}
	}

	protected boolean isAuthorized(IExecutionContext.IRequest request) {
		return !(request.getAttribute("controller.result") instanceof Result)
				|| !"failure".equals(((Result) request.getAttribute("controller.result")).status);
	}

	public IExecutionContext doProcess(IExecutionContext ec) throws IOException {
		Object result = ec.getRequest().getAttribute("controller.result");
		return result instanceof Result ? buildResponse(ec, (Result) result) : ec;
	}

	protected IExecutionContext buildResponse(IExecutionContext ec, Result result) throws IOException {
		ec.getResponse().setContentType("text/xml");
		Writer writer = new OutputStreamWriter(ec.getResponse().getOutputStream(), StandardCharsets.UTF_8);
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result status=\"" + result.status + "\">\n\t<message>"
				+ StringEscapeUtils.escapeXml(result.message) + "</message>\n");
		if (result.detail != null) {
			writer.write("\t<detail>" + StringEscapeUtils.escapeXml(result.detail) + "</detail>\n");
		}
		writer.write("</result>\n");
		writer.flush();
		return ec;
	}

	protected IWorkflowModule getWorkflowModule() {
		return Modules.getWorkflowModule();
	}

	protected IDirectoryModule getDirectoryModule() {
		return Modules.getDirectoryModule();
	}

	public static class Result {

		private final String status;

		private final String message;

		private String detail;

		public Result(BaseController controller, String status, String message) {
			this(controller, status, message, null);
		}

		public Result(BaseController controller, String status, String message, Throwable error) {
			this.status = status;
			this.message = message;
		}

		public String getStatus() {
			return status;
		}

		public String getMessage() {
			return message;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}
	}
}
