package com.galtefen.vdoc.sdk.interfaces.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public interface IExecutionContext {

	public IRequest getRequest();

	public IResponse getResponse();

	public Locale getLocale();

	public interface IRequest {

		public InputStream getInputStream() throws IOException;

		public Object getAttribute(String name);

		public void setAttribute(String name, Object value);

		public String getParameter(String name);

		public String getContentType();

		public Object getNativeRequest();
	}

	public interface IResponse {

		public OutputStream getOutputStream() throws IOException;

		public void setContentType(String contentType);

		public Object getNativeResponse();
	}
}
