package com.galtefen.vdoc.sdk.impl.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The execution context of one HTTP request served by the program's servlets.
 */
public class ServletExecutionContext extends BaseServletExecutionContext {

	public ServletExecutionContext(HttpServletRequest request, HttpServletResponse response) {
		setRequest(new Request(request));
		setResponse(new Response(response));
		setLocale(request.getLocale());
	}
}
