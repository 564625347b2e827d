/*
 * Wraps the request, response, session, dispatcher and preferences in nested interfaces, each of
 * which can hand out the wrapped native object where it offers that getter. The context keeps
 * per-request state behind getter and setter pairs: the request and response, locale, time zone,
 * skin, properties and the ajax and event flags. clear is also declared. getContext adapts the
 * current request's parameters to the narrower IParameters view.
 */
package com.galtefen.vdoc.sdk.interfaces.runtime;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * The execution context of a request: request, response, session, dispatcher and preferences of the client.
 */
public interface IExecutionContext {

	/**
	 * getNativeRequest hands out the wrapped request for calls this interface does not offer; the
	 * session of the request is reached through getSession.
	 */
	public interface IRequest {

		public Object getNativeRequest();

		public void setAttribute(String key, Object value);

		public Object getAttribute(String key);

		public Enumeration getAttributeNames();

		public ISession getSession();

		public String getQueryString();

		public Map getParameterMap();

		public String getParameter(String key);

		public String[] getParameters(String key);

		public String[] getParameterValues(String key);

		public String getRequestURI();

		public String getContextPath();

		public String getScheme();

		public String getServerName();

		public int getServerPort();

		public String getResponseContentType();

		public String getContextKey();

		public void setContextKey(String contextKey);

		public String getContentType();

		public InputStream getInputStream() throws IOException;

		public String getUserAgent();

		public String getHeader(String key);

		public StringBuffer getRequestURL();

		public Locale getLocale();

		public Enumeration getLocales();

		public String getScope();

		public void setScope(String scope);

		public String getRemoteAddr();

		public String getRemoteHost();

		public String getRemoteUser();

		public String getBaseUrl();

		public String getBaseServerUrl();

		public String getReferer();

		public String getCookieValue(String name);
	}

	/**
	 * Besides writing through a writer or a stream, the response can set its status, type, length
	 * and headers; sendRedirect and sendError are declared to throw IOException.
	 */
	public interface IResponse {

		public Object getNativeResponse();

		public PrintWriter getWriter() throws IOException;

		public void setStatus(int status);

		public void setContentLength(int len);

		public void setContentType(String contentType);

		public String encodeURL(String path);

		public String createActionURL();

		public OutputStream getOutputStream() throws IOException;

		public void setHeader(String key, String value);

		public void addHeader(String key, String value);

		public void addIntHeader(String key, int value);

		public void addDateHeader(String key, long value);

		public void sendRedirect(String url) throws IOException;

		public void sendError(int errorCode, String errorMessage) throws IOException;
	}

	/**
	 * Attributes can be read and written with or without an int scope argument, and the session
	 * itself hands out request dispatchers.
	 */
	public interface ISession {

		public Object getNativeSession();

		public String getId();

		public boolean isNew();

		public Object getAttribute(String key);

		public Object getAttribute(String key, int scope);

		public void setAttribute(String key, Object value);

		public void setAttribute(String key, Object value, int scope);

		public void removeAttribute(String key);

		public String getRealPath(String path);

		public IRequestDispatcher getRequestDispatcher(String path);

		public int getMaxInactiveInterval();
	}

	/**
	 * Obtained from ISession.getRequestDispatcher for a path; include and forward both take the
	 * wrapped request and response and may throw IOException.
	 */
	public interface IRequestDispatcher {

		public void include(IRequest request, IResponse response) throws IOException;

		public void forward(IRequest request, IResponse response) throws IOException;
	}

	/**
	 * Values are read with a caller-supplied default and changed by setValue, setValues and reset;
	 * store is the only member declared to throw IOException.
	 */
	public interface IPreferences {

		public boolean isReadOnly(String key);

		public String getValue(String key, String defaultValue);

		public String[] getValues(String key, String[] values);

		public void setValue(String key, String value);

		public void setValues(String key, String[] value);

		public Enumeration getNames();

		public Map getMap();

		public void reset(String key);

		public void store() throws IOException;
	}

	/**
	 * The request's parameters as the UI framework reads them.
	 */
	public interface IParameters {

		public String getParameterString(String name);
	}

	/**
	 * Builds a new lambda on each call; each lookup calls getRequest at that moment, so a request
	 * set later with setRequest is the one read. If getRequest answers null, every lookup throws
	 * NullPointerException.
	 */
	public default IParameters getContext() {
		return name -> getRequest().getParameter(name);
	}

	public Locale getLocale();

	public void setLocale(Locale locale);

	public TimeZone getTimeZone();

	public void setTimeZone(TimeZone timeZone);

	public void clear();

	public IRequest getRequest();

	public void setRequest(IRequest request);

	public IResponse getResponse();

	public void setResponse(IResponse response);

	public IPreferences getPreferences();

	public String getSkin();

	public void setSkin(String skin);

	public Properties getProperties();

	public void setProperties(Properties properties);

	public boolean isAjaxMode();

	public void setAjaxMode(boolean ajaxMode);

	public boolean isEventMode();

	public void setEventMode(boolean eventMode);

	/** the widget the client puts its focus on once the page is shown */
	public void setFocus(Widget widget, boolean select, boolean scroll);
}
