package com.galtefen.vdoc.sdk.controllers;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.ICustomAuthenticationController;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * Base of the controllers run by /navigation?Controller=class: parseRequest reads the request and leaves its
 * outcome in the request attribute "controller.result", doProcess writes it back.
 */
public abstract class BaseController {

	protected static final Logger LOGGER = Logger.getLogger(BaseController.class);

	/** request attribute set by the dispatcher when the request's credentials were refused */
	public static final String AUTHENTICATION_FAILED = "controller.authenticationFailed";

	private IDirectoryModule directoryModule;

	private IWorkflowModule workflowModule;

	/**
	 * The outcome of a controller: status (success, failure, error), message and detail.
	 */
	public static class Result {

		private final Object controller;

		private final String status;

		private final String message;

		private final Throwable throwable;

		private String detail;

		public Result(Object controller, String status, String message) {
			this(controller, status, message, null);
		}

		public Result(Object controller, String status, String message, Throwable throwable) {
			this.controller = controller;
			this.status = status;
			this.message = message;
			this.throwable = throwable;
		}

		public Object getController() {
			return controller;
		}

		public String getStatus() {
			return status;
		}

		public String getMessage() {
			return message;
		}

		public Throwable getThrowable() {
			return throwable;
		}

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public String toString() {
			return status + " " + message + (detail == null ? "" : "\n" + detail);
		}
	}

	public abstract void parseRequest(IExecutionContext.IRequest request) throws IOException;

	/**
	 * Writes the controller's result (see buildResponse).
	 */
	public IExecutionContext doProcess(IExecutionContext ec) throws IOException {
		Object result = ec.getRequest().getAttribute("controller.result");
		if (!(result instanceof Result)) {
			result = new Result(this, "error", "Controller result object not supported!");
		}
		return buildResponse(ec, (Result) result);
	}

	/**
	 * Refuses the request when the standard login refused its credentials.
	 */
	public void checkSecurity(IExecutionContext.IRequest request) {
		if (!isAuthorized(request)) {
			request.setAttribute("controller.result", new Result(this, "failure", "Login or password incorrect"));
		}
	}

	public boolean isAuthorized(IExecutionContext.IRequest request) {
		return this instanceof ICustomAuthenticationController || request.getAttribute(AUTHENTICATION_FAILED) == null;
	}

	/**
	 * Writes the result as text, "status message" then its detail, with 200 for a success, 401 for refused
	 * credentials, 403 for a failure and 500 for an error.
	 */
	public IExecutionContext buildResponse(IExecutionContext ec, Result result) throws IOException {
		if (result.getThrowable() != null) {
			LOGGER.error(result.getMessage(), result.getThrowable());
		}
		IExecutionContext.IResponse response = ec.getResponse();
		if ("success".equals(result.getStatus())) {
			response.setStatus(HttpServletResponse.SC_OK);
		} else if ("failure".equals(result.getStatus())) {
			response.setStatus(isAuthorized(ec.getRequest()) ? HttpServletResponse.SC_FORBIDDEN : HttpServletResponse.SC_UNAUTHORIZED);
		} else {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		response.setContentType("text/plain;charset=utf-8");
		Writer writer = new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
		writer.write(result.toString());
		writer.flush();
		return ec;
	}

	public IDirectoryModule getDirectoryModule() {
		if (directoryModule == null) {
			directoryModule = Modules.getDirectoryModule();
		}
		return directoryModule;
	}

	public IWorkflowModule getWorkflowModule() {
		if (workflowModule == null) {
			workflowModule = Modules.getWorkflowModule();
		}
		return workflowModule;
	}

	/**
	 * Releases the modules the controller used.
	 */
	public void release() {
		for (IModule module : new IModule[] { directoryModule, workflowModule }) {
			Modules.releaseModule(module);
		}
		directoryModule = null;
		workflowModule = null;
	}
}
