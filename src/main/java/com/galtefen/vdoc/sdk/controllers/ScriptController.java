/*
 * Runs a script sent as the request body, for sysadmin accounts only. The whole body is buffered
 * as bytes and handed to a JScriptShell. The shell is constructed, its onScriptHook function is
 * called and then it is released. Success or error is stored as "controller.result". Unlike the
 * other controllers, a failure is also rethrown, wrapped in FatalException.
 */
package com.galtefen.vdoc.sdk.controllers;

import com.galtefen.commons.scripts.JScriptShell;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdocportal.security.JaasSecurityHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

public class ScriptController extends BaseController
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
    	ByteArrayOutputStream buff = null;
		try
		{			
			in = request.getInputStream();				
			buff = new ByteArrayOutputStream();
			// The full body is copied into memory because the shell takes its code as a byte
			// array.
			StreamUtils.CopySafe(in, buff);
			byte[] code = buff.toByteArray();
			
			JScriptShell so = new JScriptShell(code);
			try
			{
     			// construct must come before call; release runs in the finally block even when the
     			// hook throws.
     			so.construct();
	     		so.call("onScriptHook", null);	
	     		// The success result is set only if onScriptHook returns without throwing.
	     		request.setAttribute("controller.result", new Result(this, "success", "Java script executed."));
     		}
    		finally
    		{
     			so.release();
    		}			
		}
	    catch (Throwable th)
	    {
	    	request.setAttribute("controller.result", new Result(this, "error", th.toString(), th));
	    	// The error Result is stored before the rethrow, so it is already on the request when
	    	// the caller receives the exception.
	    	throw new FatalException(th);
		}
		finally
		{
			// Both the request stream and the buffer are closed after success or failure.
			StreamUtils.CloseSafe(in);
			StreamUtils.CloseSafe(buff);
		}
	}
}
