package com.galtefen.vdoc.sdk.impl.base;

import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The execution context of one HTTP request served by the program's servlets.
 */
public class ServletExecutionContext extends BaseServletExecutionContext {

	/** the name of the widget the page focuses */
	private String focus;

	public ServletExecutionContext(HttpServletRequest request, HttpServletResponse response) {
		setRequest(new Request(request));
		setResponse(new Response(response));
		setLocale(request.getLocale());
		setProperties(new Properties());
	}

	public void setFocus(Widget widget, boolean select, boolean scroll) {
		focus = widget.getName();
	}
}
