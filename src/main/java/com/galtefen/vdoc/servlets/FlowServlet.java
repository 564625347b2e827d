/*
 * Dispatches flow commands by name. A handler class registered for the command is created for each
 * request, initialized with the workflow module, the execution context, an XStream driver chosen
 * from flowMode and the caller's login, then reads the request body and writes the answer. The
 * execution context, the workflow module and the thread's named objects are set up around the
 * handler and torn down in the finally block, so nothing outlives the request on a pooled thread.
 * A failure is answered as 400 with an error element or a JSON object in the same mode.
 */
package com.galtefen.vdoc.servlets;

import com.galtefen.easysite.ui.servlets.EzsToken;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.flow.commands.impl.common.beans.json.JettisonMappedXmlDriver;
import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandHandler;
import com.galtefen.vdoc.sdk.impl.base.ServletExecutionContext;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdocportal.util.ThreadLocalHelper;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.turbine.services.security.UserAccount;

/**
 * /navigation/flow?cmd=command[&flowMode=XML|JSON|jsonformatted]: runs the handler of the flow command on the
 * posted input (XML, or JSON in the JSON modes) for the session's user, anonymous without one.
 */
public class FlowServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps each command name to its handler class; the map is concurrent so register may run while
	 * requests are served, and registering a name again replaces the earlier class.
	 */
	private static final Map<String, Class<? extends ICommandHandler>> HANDLERS = new ConcurrentHashMap<>();

	public static void register(String command, Class<? extends ICommandHandler> handler) {
		HANDLERS.put(command, handler);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String command = request.getParameter("cmd");
		// ConcurrentHashMap rejects null keys, hence the check. An absent or unregistered cmd
		// gives 404, for example "Unknown command null".
		Class<? extends ICommandHandler> type = command == null ? null : HANDLERS.get(command);
		if (type == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown command " + command);
			return;
		}
		String flowMode = request.getParameter("flowMode") == null ? "XML" : request.getParameter("flowMode");
		// Only XML, in any case, takes the DOM driver; JSON, jsonformatted or any other value
		// takes the Jettison driver, and flowMode reaches the handler as given.
		boolean xml = "XML".equalsIgnoreCase(flowMode);
		HierarchicalStreamDriver driver = xml ? new DomDriver("UTF-8") : new JettisonMappedXmlDriver();
		ServletExecutionContext ec = new ServletExecutionContext(request, response);
		EzsToken.setExecutionContext(ec);
		IWorkflowModule module = Modules.getWorkflowModule();
		try {
			// Without posted credentials this copies the session's account into the thread's
			// userAccount; when no account is found the handler gets a null login.
			NavigationServlet.login(request);
			Object account = ThreadLocalHelper.getObject("userAccount");
			// A new handler for each request, built through its no-argument constructor.
			ICommandHandler handler = type.getDeclaredConstructor().newInstance();
			handler.initialize(module, ec, driver, account instanceof UserAccount ? ((UserAccount) account).getLogin() : null,
					flowMode, command, false);
			response.setContentType((xml ? "text/xml" : "application/json") + ";charset=utf-8");
			handler.evaluate(request.getInputStream(), response.getOutputStream());
			handler.unitialize();
		} catch (Exception e) {
			// Drops whatever the handler had buffered, so the error body stands alone.
			response.reset();
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			response.setContentType((xml ? "text/xml" : "application/json") + ";charset=utf-8");
			String message = e.getMessage() == null ? e.toString() : e.getMessage();
			PrintWriter writer = response.getWriter();
			// The & is escaped before the < so the &lt; just made is not escaped again: a<b&c
			// becomes a&lt;b&amp;c.
			writer.write(xml ? "<error>" + message.replace("&", "&amp;").replace("<", "&lt;") + "</error>"
					: javax.json.Json.createObjectBuilder().add("error", message).build().toString());
			writer.flush();
		} finally {
			Modules.releaseModule(module);
			EzsToken.setExecutionContext(null);
			// Removes the thread's map so the account does not carry over to the next request
			// served on this thread.
			ThreadLocalHelper.clear();
		}
	}
}
