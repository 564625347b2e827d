/*
 * Serves two paths. With a Controller parameter, the BaseController subclass it names is loaded
 * and run, with login done first unless it authenticates itself, and is asked to build an error
 * result when it fails. Without one, the session's RootNavigator renders its current screen as an
 * HTML page. Both paths install the execution context on EzsToken and clear it and the thread's
 * named objects in finally. login is shared with FlowServlet and leaves its outcome in the
 * thread's userAccount or in the AUTHENTICATION_FAILED request attribute.
 */
package com.galtefen.vdoc.servlets;

import com.galtefen.easysite.ui.servlets.EzsToken;
import com.galtefen.security.handlers.RequestCallbackHandler;
import com.galtefen.vdoc.sdk.controllers.BaseController;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.impl.base.ServletExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.ICustomAuthenticationController;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdocportal.util.ThreadLocalHelper;
import com.galtefen.vdp.ui.framework.foundation.Controller;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.turbine.services.security.UserAccount;

/**
 * /navigation?Controller=class: runs the controller (parseRequest, doProcess) after the standard login, which
 * controllers authenticating themselves skip. Without a controller, the screens of the session's navigator.
 */
public class NavigationServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** the id of the session's navigator (what resumable.js posts as navigatorId) */
	private static final String NAVIGATOR_ID = "rootNavigator";

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Set before any writer is taken, so both paths write UTF-8.
		response.setCharacterEncoding("UTF-8");
		if (request.getParameter("Controller") == null) {
			screens(request, response);
			return;
		}
		BaseController controller;
		try {
			// Loaded with the servlet's class loader and not initialized yet, so a class that
			// turns out not to be a controller never runs its static initializers.
			Class<?> type = Class.forName(String.valueOf(request.getParameter("Controller")), false, getClass().getClassLoader());
			// asSubclass throws ClassCastException for a class that is not a BaseController; that
			// and every reflective failure (no such class, no usable no-argument constructor, a
			// constructor that throws) end in 404.
			controller = type.asSubclass(BaseController.class).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No controller " + request.getParameter("Controller"));
			return;
		}
		ServletExecutionContext ec = new ServletExecutionContext(request, response);
		EzsToken.setExecutionContext(ec);
		try {
			// Controllers implementing ICustomAuthenticationController get no login here.
			if (!(controller instanceof ICustomAuthenticationController)) {
				login(request);
			}
			// The request is parsed before processing; a failure in either step goes to the catch.
			controller.parseRequest(ec.getRequest());
			controller.doProcess(ec);
		} catch (Exception e) {
			// Once part of the answer has been sent, its headers and body cannot be replaced, so
			// the error result is built only on an uncommitted response, after reset has dropped
			// the buffered output.
			if (!response.isCommitted()) {
				response.reset();
				controller.buildResponse(ec, new BaseController.Result(controller, "error", e.toString(), e));
			}
		} finally {
			// Runs after success and failure alike.
			controller.release();
			EzsToken.setExecutionContext(null);
			ThreadLocalHelper.clear();
		}
	}

	/**
	 * The logged-on user's screens (the session keeps its login): class and method open the screen they name (object: its
	 * element) on the session's navigator (the one the upload controller finds under the page's navigator id), then the
	 * request's messages go to the current screen; answers the boxes shown and the screen's HTML in a form posting back
	 * here (a confirm box with its two answers).
	 */
	private void screens(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServletExecutionContext ec = new ServletExecutionContext(request, response);
		EzsToken.setExecutionContext(ec);
		try {
			// Null when the request carries no credentials; otherwise the first entry is compared
			// with the session account's login.
			String[] credentials = RequestCallbackHandler.getCredentials(request);
			UserAccount account = (UserAccount) request.getSession().getAttribute("portalUserAccount");
			// The && binds first: log in when the session has no account, or when posted
			// credentials name another login than the session's.
			if (account == null || credentials != null && !credentials[0].equals(account.getLogin())) {
				login(request);
				// Read again from the session after login; when it is still absent or anonymous
				// the next check answers 401.
				account = (UserAccount) request.getSession().getAttribute("portalUserAccount");
			}
			if (account == null || account.isAnonymous()) {
				// The Basic challenge makes a browser ask for credentials, which the next request
				// then carries.
				response.setHeader("WWW-Authenticate", "Basic realm=\"vdoc\"");
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}
			// One navigator per session scope under NAVIGATOR_ID; the first request creates and
			// stores it.
			RootNavigator navigator = (RootNavigator) Controller.getNavigator(ec.getRequest().getScope(), ec.getRequest().getSession(), NAVIGATOR_ID);
			if (navigator == null) {
				navigator = new RootNavigator();
				Controller.setNavigator(ec.getRequest().getScope(), ec.getRequest().getSession(), NAVIGATOR_ID, navigator);
			}
			StringBuilder page = new StringBuilder("<html><body>");
			// Requests of one session share this navigator, so they are serialized on it while the
			// thread's current navigator points at it.
			synchronized (navigator) {
				Navigator.setNavigator(navigator);
				navigator.setExecutionContext(ec);
				navigator.setLoggedOnUser(account.getUser());
				if (request.getParameter("class") != null) {
					NavigateContext context = new NavigateContext(request.getParameter("class"), request.getParameter("method"));
					context.setObjectName(request.getParameter("object"));
					// A screen is opened only when class is given; method and object may be null.
					navigator.navigate(context);
				}
				// Every request parameter, a confirm answer included, is posted to the current
				// screen, also right after navigating.
				navigator.post(request.getParameterMap());
				IScreen screen = navigator.getCurrentScreen();
				// Rendered before the alerts and the confirm state are read, so those raised while
				// rendering show on this page; no screen gives empty HTML and no form.
				String html = screen == null ? "" : screen.render().toHtml();
				if (screen != null) {
					// getRequestURI leaves out the query string, so class and method are not sent
					// again and the next post stays on the current screen.
					page.append("<form method=\"post\" action=\"").append(request.getRequestURI()).append("\" data-navigator-id=\"" + NAVIGATOR_ID + "\">");
				}
				for (String alert : navigator.takeAlerts()) {
					page.append("<div class=\"alert\">").append(HTMLUtils.getHTMLString(alert)).append("</div>");
				}
				if (navigator.isConfirmShown()) {
					page.append("<div class=\"confirm\"><button type=\"submit\" name=\"confirm\" value=\"ok\">LG_OK</button> <button type=\"submit\" name=\"confirm\" value=\"cancel\">LG_CANCEL</button></div>");
				}
				page.append(html).append(screen == null ? "" : "</form>");
			}
			// The page is complete before anything is written, so a RenderException still leaves
			// the response free for the 500 error.
			response.setContentType("text/html;charset=UTF-8");
			response.getWriter().write(page.append("</body></html>").toString());
		} catch (RenderException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
		} finally {
			// Cleared even after a 401 or an error, since the navigator itself stays in the
			// session.
			Navigator.setNavigator(null);
			EzsToken.setExecutionContext(null);
			ThreadLocalHelper.clear();
		}
	}

	/**
	 * Logs in with the request's credentials, or goes on with the session's account.
	 */
	static void login(HttpServletRequest request) {
		// With credentials posted, a failed or anonymous login does not throw: it flags
		// AUTHENTICATION_FAILED on the request for the controller to act on.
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
