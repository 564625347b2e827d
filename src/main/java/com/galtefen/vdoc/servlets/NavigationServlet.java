package com.galtefen.vdoc.servlets;

import com.galtefen.easysite.ui.servlets.EzsToken;
import com.galtefen.security.handlers.RequestCallbackHandler;
import com.galtefen.vdoc.sdk.controllers.BaseController;
import com.galtefen.vdoc.sdk.impl.base.ServletExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.ICustomAuthenticationController;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdocportal.util.ThreadLocalHelper;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.turbine.services.security.UserAccount;

/**
 * /navigation?Controller=class: runs the controller (parseRequest, doProcess) after the standard login, which
 * controllers authenticating themselves skip.
 */
public class NavigationServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		BaseController controller;
		try {
			Class<?> type = Class.forName(String.valueOf(request.getParameter("Controller")), false, getClass().getClassLoader());
			controller = type.asSubclass(BaseController.class).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No controller " + request.getParameter("Controller"));
			return;
		}
		ServletExecutionContext ec = new ServletExecutionContext(request, response);
		EzsToken.setExecutionContext(ec);
		try {
			if (!(controller instanceof ICustomAuthenticationController)) {
				login(request);
			}
			controller.parseRequest(ec.getRequest());
			controller.doProcess(ec);
		} catch (Exception e) {
			if (!response.isCommitted()) {
				response.reset();
				controller.buildResponse(ec, new BaseController.Result(controller, "error", e.toString(), e));
			}
		} finally {
			controller.release();
			EzsToken.setExecutionContext(null);
			ThreadLocalHelper.clear();
		}
	}

	/**
	 * Logs in with the request's credentials, or goes on with the session's account.
	 */
	static void login(HttpServletRequest request) {
		if (RequestCallbackHandler.getCredentials(request) != null) {
			UserAccount account = JaasSecurityHandler.doSdkLogin(request);
			if (account == null || account.isAnonymous()) {
				request.setAttribute(BaseController.AUTHENTICATION_FAILED, Boolean.TRUE);
			}
		} else if (request.getSession(false) != null) {
			ThreadLocalHelper.setObject("userAccount", request.getSession().getAttribute("portalUserAccount"));
		}
	}
}
