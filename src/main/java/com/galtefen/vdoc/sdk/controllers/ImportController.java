/*
 * Creates a resource from an uploaded XML document, for sysadmin accounts only. After the security
 * checks, the raw request body goes to the workflow transformer's xmlToResource. The outcome is
 * stored as "controller.result": success with the new resource's id, or an error. The input stream
 * is closed on every path once reading has begun.
 */
package com.galtefen.vdoc.sdk.controllers;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdp.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

public class ImportController extends BaseController
{
	public void parseRequest(IExecutionContext.IRequest request) throws IOException
	{
		checkSecurity(request);
		if (!isAuthorized(request)) return;
		
		JaasSecurityHandler.doSdkLogin((HttpServletRequest)request.getNativeRequest());
		IUser u = this.getDirectoryModule().getLoggedOnUser();
		if (!u.isSysadmin())
		{
			request.setAttribute("controller.result", new Result(this, "failure", "Access restricted"));
			return;
		}
				
		InputStream in = request.getInputStream();
		try
		{
			ITransformer transformer = getWorkflowModule().getTransformer();
			IResource resource = transformer.xmlToResource(in);
			if (resource != null)
			{
				// The message holds the resource name, and the detail holds its id as a string for
				// callers to read.
				Result r = new Result(this, "success", "Document created [" + resource.getName() + "].");		
				r.setDetail(resource.getId().toString());
				request.setAttribute("controller.result", r);
			}
			else
				request.setAttribute("controller.result", new Result(this, "error", "Failed to create the document", null));
		}
		catch(Throwable th)
		{
			// This return runs after the finally block closes the stream, so the stream is still
			// released.
			request.setAttribute("controller.result", new Result(this, "error", th.toString(), th));
			return;
		}
		finally
		{
			// Closing happens here whether the transform succeeds, returns null or throws.
			StreamUtils.CloseSafe(in);
		}
	}
}
