/*
 * Adapts servlet objects to the SDK's runtime interfaces and holds the per-execution state:
 * locale, time zone, skin, properties, the current request and response, and the ajax and event
 * flags. Callers wrap the container's HttpServletRequest and HttpServletResponse in the inner
 * Request and Response classes and register them with setRequest and setResponse. Those classes
 * are non-static, so some of their methods read back through the enclosing context.
 * Request.getQueryString uses the context's current request, and Response.createActionURL uses
 * getRequest(), so both need a request registered first. Preferences handed out here are backed
 * only by an in-memory Properties object.
 */
package com.galtefen.vdoc.sdk.impl.base;

import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.turbine.services.resources.TurbineResources;

/**
 * Base Servlet based Execution Context to support clients that run within Servlet/JSP
 * environments.
 * <p/>
 * Provides default implementations for the non-platform specific methods.
 * <p/>
 */
public abstract class BaseServletExecutionContext implements IExecutionContext {
    /**
     * Starts at the JVM default so getLocale normally never takes its fallback branch; a subclass
     * assigning null directly is what triggers the configured-language lookup.
     */
    protected Locale locale = Locale.getDefault();

    /**
     * Stays null until setTimeZone is called; nothing here derives it from the request.
     */
    private TimeZone timeZone = null;

    /**
     * Set by setRequest and cleared by clear(); inner Request.getQueryString reads this field
     * rather than its own wrapped request.
     */
    protected IRequest request = null;
    protected IResponse response = null;
    protected String skin;
    protected Properties properties;
    /**
     * Response.sendRedirect checks this flag through the Navigator's execution context to choose
     * between a script redirect and an HTTP redirect.
     */
    protected boolean ajaxMode = false;
    protected boolean eventMode = false;

    /**
     * Simple implementation that wraps HttpServletRequest.
     */
    public class Request implements IRequest {
        private HttpServletRequest nativeRequest = null;
        protected String contextKey;
        private Session session = null;
        /**
         * Captured once at construction from the container's parameter map, whose values are
         * String arrays; parameter lookups below read this snapshot.
         */
        protected Map parameter;

        public Request(Object request) {
            nativeRequest = (HttpServletRequest) request;
            parameter = nativeRequest.getParameterMap();
        }

        public Object getNativeRequest() {
            return nativeRequest;
        }

        public void setAttribute(String key, Object value) {
            nativeRequest.setAttribute(key, value);
        }

        public Object getAttribute(String key) {
            return nativeRequest.getAttribute(key);
        }

        public Enumeration getAttributeNames() {
            return nativeRequest.getAttributeNames();
        }

        /**
         * Each call builds a new wrapper and overwrites the cached field; under the servlet API,
         * getSession() creates an HTTP session if none exists yet.
         */
        public ISession getSession() {
            session = new Session(nativeRequest.getSession());

            return session;
        }

        public String getQueryString() {

            // During a RequestDispatcher include the container exposes the included resource's
            // query string under this attribute, so it takes precedence over the outer request's
            // own query string.
            if (request.getAttribute("javax.servlet.include.query_string") != null) {
                return (String) request.getAttribute("javax.servlet.include.query_string");
            }

            return nativeRequest.getQueryString();
        }

        public Map getParameterMap() {
            return parameter;
        }

        /**
         * Returns only the first value of a multi-valued parameter, or null when the parameter is
         * absent; e.g. a=1&a=2 yields "1".
         */
        public String getParameter(String key) {
            String[] values = (String[]) parameter.get(key);

            if (values == null) {
                return null;
            }

            return values[0];
        }

        public String[] getParameters(String key) {
            return (String[]) parameter.get(key);
        }

        public String[] getParameterValues(String key) {
            return getParameters(key);
        }

        public String getRequestURI() {
            return nativeRequest.getRequestURI();
        }

        public String getContextPath() {
            return nativeRequest.getContextPath();
        }

        public String getScheme() {
            return nativeRequest.getScheme();
        }

        public String getServerName() {
            return nativeRequest.getServerName();
        }

        public int getServerPort() {
            return nativeRequest.getServerPort();
        }

        /**
         * Fixed value regardless of the request's headers.
         */
        public String getResponseContentType() {
            return "text/html;charset=utf-8";
        }

        public String getContextKey() {
            return contextKey;
        }

        public void setContextKey(String contextKey) {
            this.contextKey = contextKey;
        }

        /**
         * Combines the raw Content-Type header with the container's parsed content type: whichever
         * is present wins, and when both exist the longer one is kept. For example, header
         * "text/html; charset=UTF-8" beats "text/html".
         */
        public String getContentType() {
            String type = null;

            String type1 = nativeRequest.getHeader("Content-Type");
            String type2 = nativeRequest.getContentType();

            if ((type1 == null) && (type2 != null)) {
                type = type2;
            } else if ((type2 == null) && (type1 != null)) {
                type = type1;
            } else if ((type1 != null) && (type2 != null)) {
                // On equal lengths type2, the container value, is kept.
                type = (type1.length() > type2.length()) ? type1 : type2;
            }

            return StringUtils.trim(type);
        }

        public InputStream getInputStream() throws IOException {
            return nativeRequest.getInputStream();
        }

        public String getUserAgent() {
            return nativeRequest.getHeader("User-Agent");
        }

        public String getHeader(String key) {
            return nativeRequest.getHeader(key);
        }

        public StringBuffer getRequestURL() {
            return nativeRequest.getRequestURL();
        }

        public Locale getLocale() {
            return nativeRequest.getLocale();
        }

        public Enumeration getLocales() {
            return nativeRequest.getLocales();
        }

        /**
         * Empty string by default rather than null, so callers of getScope get a non-null value
         * until setScope is given null.
         */
        private String scope = "";


        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public String getRemoteAddr() {
            return nativeRequest.getRemoteAddr();
        }

        public String getRemoteHost() {
            return nativeRequest.getRemoteHost();
        }

        public String getRemoteUser() {
            return nativeRequest.getRemoteUser();
        }

        public String getBaseUrl() {
            return nativeRequest.getScheme() + "://" + nativeRequest.getServerName() + (80 == nativeRequest.getServerPort() ? "" : ":" + nativeRequest.getServerPort()) + nativeRequest.getContextPath();
        }

        public String getBaseServerUrl() {
            // Same as getBaseUrl but without the context path.
            return nativeRequest.getScheme() + "://" + nativeRequest.getServerName() + (80 == nativeRequest.getServerPort() ? "" : ":" + nativeRequest.getServerPort());
        }

        public String getReferer() {
            return nativeRequest.getHeader("referer");
        }

        public String getCookieValue(String name) {
            // No cookie lookup is performed; every name yields null.
            return null;
        }
    }

    /**
     * Simple implementation that wraps HttpServletResponse.
     */
    public class Response implements IResponse {
        private HttpServletResponse response = null;

        public Response(Object response) {
            this.response = (HttpServletResponse) response;
        }

        public Object getNativeResponse() {
            return response;
        }

        public PrintWriter getWriter() throws IOException {
            return response.getWriter();
        }

        public void setStatus(int status) {
            response.setStatus(status);
        }

        public void setContentLength(int len) {
            response.setContentLength(len);
        }

        public void setContentType(String contentType) {
            response.setContentType(contentType);
        }

        /**
         * The container's encodeURL result is post-processed by HTTPUtils.stripURLSessionSuffix
         * before being returned.
         */
        public String encodeURL(String path) {
            return HTTPUtils.stripURLSessionSuffix(response.encodeURL(path));
        }

        public String createActionURL() {
            // Built from the enclosing context's current request, e.g. context path "/app" gives
            // "/app/navigation"; the context must have a request set.
            return BaseServletExecutionContext.this.getRequest().getContextPath() + "/navigation";
        }

        public OutputStream getOutputStream() throws IOException {
            return response.getOutputStream();
        }

        public void setHeader(String key, String value) {
            response.setHeader(key, value);
        }

        public void addHeader(String key, String value) {
            response.addHeader(key, value);
        }

        public void addIntHeader(String key, int value) {
            response.addIntHeader(key, value);
        }

        public void addDateHeader(String key, long value) {
            response.addDateHeader(key, value);
        }

        public void sendRedirect(String url) throws IOException {
            Navigator navigator = Navigator.getNavigator();

            // An ajax response cannot be answered with an HTTP redirect that the page would
            // follow, so in ajax mode the redirect becomes a one-time script that sets
            // window.location on the root navigator.
            if ((navigator != null) && (navigator.getExecutionContext() != null) && (navigator.getExecutionContext().isAjaxMode())) {
                // escape the URL so it stays inside the JavaScript string literal
                String target = (url == null) ? null : url.replace("\\", "\\\\").replace("\"", "\\\"");
                // Backslashes are doubled before quotes are escaped; reversing the order would
                // double the backslashes just added for quotes. For example a"b becomes a\"b.
                navigator.getRootNavigator().addRenderOnceScript("window.location.href=\"" + target + "\";");
            } else {
                response.sendRedirect(url);
            }
        }

        public void sendError(int errorCode, String errorMessage) throws IOException {
            response.sendError(errorCode, errorMessage);
        }
    }

    /**
     * Simple wrapper for HttpSession.
     */
    public static class Session implements ISession {
        private HttpSession session = null;

        public Object getNativeSession() {
            return session;
        }

        public Session(Object session) {
            this.session = (HttpSession) session;
        }

        public String getId() {
            return session.getId();
        }

        public boolean isNew() {
            return session.isNew();
        }

        public Object getAttribute(String key) {
            return session.getAttribute(key);
        }

        /**
         * The scope argument is ignored; the HttpSession has a single attribute space, so this
         * behaves like getAttribute(key).
         */
        public Object getAttribute(String key, int scope) {
            return session.getAttribute(key);
        }

        public void setAttribute(String key, Object value) {
            session.setAttribute(key, value);
        }

        /**
         * The scope argument is ignored, as in the scoped getAttribute.
         */
        public void setAttribute(String key, Object value, int scope) {
            session.setAttribute(key, value);
        }

        public void removeAttribute(String key) {
            session.removeAttribute(key);
        }

        public String getRealPath(String path) {
            // Resolved through the servlet context reached from the session, so it does not depend
            // on the current request.
            return session.getServletContext().getRealPath(path);
        }

        /**
         * The returned dispatcher comes from the application's servlet context, so paths are
         * interpreted by the container relative to the web application.
         */
        public IRequestDispatcher getRequestDispatcher(String path) {
            return new RequestDispatcher(session.getServletContext().getRequestDispatcher(path));
        }

		public int getMaxInactiveInterval() {
			return session.getMaxInactiveInterval();
		}

    }

    /**
     * Bridges the SDK dispatcher to the servlet one, unwrapping the native objects from the SDK
     * request and response before delegating.
     */
    public static class RequestDispatcher implements IRequestDispatcher {
        private javax.servlet.RequestDispatcher dispatcher = null;

        public RequestDispatcher(Object dispatcher) {
            this.dispatcher = (javax.servlet.RequestDispatcher) dispatcher;
        }

        public void include(IRequest request, IResponse response) throws IOException {
            try {
                // The casts require IRequest and IResponse implementations whose native objects
                // are servlet types, such as the Request and Response classes above.
                // ServletException is rethrown unchecked, while IOException propagates as
                // declared.
                dispatcher.include((HttpServletRequest) request.getNativeRequest(), (HttpServletResponse) response.getNativeResponse());
            } catch (ServletException e) {
                throw new RuntimeException(e);
            }
        }

        public void forward(IRequest request, IResponse response) throws IOException {
            try {
                dispatcher.forward((HttpServletRequest) request.getNativeRequest(), (HttpServletResponse) response.getNativeResponse());
            } catch (ServletException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Delegates every call to the object held in the preferences field, which the constructor
     * fills by casting its argument to this same class.
     */
    public class Preferences implements IPreferences {
        private Preferences preferences = null;

        public Preferences(Object preferences) {
            this.preferences = (Preferences) preferences;
        }

        public boolean isReadOnly(String key) {
            return preferences.isReadOnly(key);
        }

        public String getValue(String key, String defaultValue) {
            return preferences.getValue(key, defaultValue);
        }

        public String[] getValues(String key, String[] values) {
            return preferences.getValues(key, values);
        }

        public void setValue(String key, String value) {
            preferences.setValue(key, value);
        }

        public void setValues(String key, String[] value) {
            preferences.setValues(key, value);
        }

        public Enumeration getNames() {
            return preferences.getNames();
        }

        public Map getMap() {
            return preferences.getMap();
        }

        public void reset(String key) {
            preferences.reset(key);
        }

        public void store() throws IOException {
            preferences.store();
        }
    }

    /**
     * Overrides all nine Preferences methods, so the null passed to the superclass constructor is
     * never dereferenced; all reads and writes go to the wrapped Properties.
     */
    public class InitialPreferences extends Preferences {
        private Properties properties = null;

        public InitialPreferences(Object preferences) {
            super(null);

            this.properties = (Properties) preferences;
        }

        public boolean isReadOnly(String key) {
            return false;
        }

        public String getValue(String key, String value) {
            return properties.getProperty(key, value);
        }

        public String[] getValues(String key, String[] values) {
            // Properties hold one string per key, so a found value is returned as a one-element
            // array; otherwise the caller's default array is returned unchanged.
            String[] result = new String[1];
            result[0] = properties.getProperty(key);

            return (result[0] == null) ? values : result;
        }

        public void setValue(String key, String value) {
            properties.setProperty(key, value);
        }

        public void setValues(String key, String[] value) {
            // Only the first element is stored, so value must contain at least one element.
            properties.setProperty(key, value[0]);
        }

        public Enumeration getNames() {
            return properties.keys();
        }

        public Map getMap() {
            HashMap map = new HashMap();

            // Copies the entries into a new HashMap, so later changes to the returned map do not
            // reach the backing Properties.
            for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();) {
                Map.Entry element = (Map.Entry) iter.next();
                map.put(element.getKey(), element.getValue());
            }

            return map;
        }

        public void reset(String key) {
            // Resets to the empty string instead of removing the key, so the key still appears in
            // getNames and getValue returns "" rather than the default.
            properties.setProperty(key, "");
        }

        /**
         * Nothing is persisted; values live only as long as this object.
         */
        public void store() throws IOException {}

        public Properties toProperties() {
            // Returns the live backing Properties, so changes made through it are visible to this
            // object.
            return properties;
        }
    }

    public final Locale getLocale() {

        if (locale == null) {
            // Fallback used only when the locale field is null: the default language configured in
            // Turbine resources, or the JVM default when that setting is empty.
            String language = TurbineResources.getString("services.TranslationService.translation.default_language");

            if (StringUtils.isNotEmpty(language)) {
                locale = new Locale(language);
            } else {
                locale = Locale.getDefault();
            }
        }

        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;

        // Null is replaced with the JVM default, so setLocale never leaves the field null.
        if (this.locale == null) {
            this.locale = Locale.getDefault();
        }
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Drops only the request and response references; locale, time zone, skin, properties and the
     * mode flags are kept for reuse.
     */
    public void clear() {
        request = null;
        response = null;
    }

    public final IRequest getRequest() {
        return request;
    }

    public final void setRequest(IRequest request) {
        this.request = request;
    }

    public final IResponse getResponse() {
        return response;
    }

    public final void setResponse(IResponse response) {
        this.response = response;
    }

    public final IPreferences getPreferences() {
        // A fresh, empty in-memory instance on every call, so values set on one returned object
        // are not seen by the next call.
        return new InitialPreferences(new Properties());
    }

    public final String getSkin() {
        return skin;
    }

    public final void setSkin(String skin) {
        this.skin = skin;
    }

    public final Properties getProperties() {
        return properties;
    }

    public final void setProperties(Properties properties) {
        this.properties = properties;
    }

    public boolean isAjaxMode() {
        return ajaxMode;
    }

    public void setAjaxMode(boolean ajaxMode) {
        this.ajaxMode = ajaxMode;
    }

    public boolean isEventMode() {
        return eventMode;
    }

    public void setEventMode(boolean eventMode) {
        this.eventMode = eventMode;
    }
}
