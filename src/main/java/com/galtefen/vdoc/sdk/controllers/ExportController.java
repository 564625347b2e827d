/*
 * Exports one workflow instance as XML, for sysadmin accounts only. parseRequest runs the security
 * checks, parses the XML request body and keeps a resource command element as the request
 * attribute "controller.result". doProcess repeats the login and sysadmin checks and reads that
 * attribute back. It then finds the instance by the header's id, or by its reference within a
 * named resource definition. Last, it streams the instance, attachments included, to the response.
 * parseRequest must run first, because doProcess only acts on an Element stored there.
 */
package com.galtefen.vdoc.sdk.controllers;

import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdocportal.security.JaasSecurityHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportController extends BaseController
{
	public void parseRequest(IExecutionContext.IRequest request) throws IOException
	{
		checkSecurity(request);
		// Unauthorized requests leave here, and this method sets no controller.result for them.
		if (!isAuthorized(request)) return;
		
		JaasSecurityHandler.doSdkLogin((HttpServletRequest)request.getNativeRequest());
		IUser u = this.getDirectoryModule().getLoggedOnUser();
		// Logged-on users who are not sysadmin get a failure Result and the body is never read.
		if (!u.isSysadmin())
		{
			request.setAttribute("controller.result", new Result(this, "failure", "Access restricted"));
			return;
		}
				
		InputStream in = request.getInputStream();
		Document doc = DomReader.stdRead(in);
		// The path matches any element child of an export root, so a missing root or an empty
		// export element yields null.
		Element cmdElm = XMLUtils.selectSingleElement(doc, "export/*");
		if (cmdElm == null)
		{
			request.setAttribute("controller.result", new Result(this, "error", "Not valid command."));
			return;
		}

		// The element itself is stored, not a Result; doProcess tells the two apart with an
		// instanceof check.
		if ("resource".equals(cmdElm.getNodeName()))
		{
			request.setAttribute("controller.result", cmdElm);
			return;
		}

		{
			request.setAttribute("controller.result", new Result(this, "error", "Not supported command."));
			return;
		}
	}
	
	@Override
	public IExecutionContext doProcess(IExecutionContext ec) throws IOException
	{
		// The authorization and sysadmin checks are repeated because this is a separate entry
		// point from parseRequest.
		if (!isAuthorized(ec.getRequest())) return super.doProcess(ec); 

		JaasSecurityHandler.doSdkLogin((HttpServletRequest)ec.getRequest().getNativeRequest());
		IUser u = this.getDirectoryModule().getLoggedOnUser();
		if (!u.isSysadmin())
		{
			ec.getRequest().setAttribute("controller.result", new Result(this, "failure", "Access restricted"));
			return super.doProcess(ec);
		}
		
		Element oResult = null;
		Object result = ec.getRequest().getAttribute("controller.result");
		// A Result stored by parseRequest, such as "Not valid command.", is not an Element, so
		// oResult stays null and the generic error below is built instead.
		if ((result instanceof Element)) oResult = (Element)result;
		// The content type and no-cache headers are set before any branch, so error responses get
		// them as well as the export.
		ec.getResponse().setContentType("text/xml");
		HTTPUtils.setNoCacheResponseHeaders((HttpServletRequest)ec.getRequest().getNativeRequest(), (HttpServletResponse)ec.getResponse().getNativeResponse());

		if (oResult == null) return buildResponse(ec, new Result(this, "error", "Controller result object not supported!"));

		try
		{
			ITransformer transformer = getWorkflowModule().getTransformer();
			IWorkflowInstance wfi = null;
			
			String resourceId = XMLUtils.getAttribute(oResult, "header/@id");
			// An instance found by id can be replaced below when a reference is also given.
			if (StringUtils.isNotEmpty(resourceId)) wfi = getWorkflowModule().getWorkflowInstance(resourceId);
			
			String resourceRef = XMLUtils.getAttribute(oResult, "header/@reference");
			if (StringUtils.isNotEmpty(resourceRef))
			{
				String resourceDef = XMLUtils.getAttribute(oResult, "header/resource-definition/@name");
				if (!StringUtils.isNotEmpty(resourceDef)) return buildResponse(ec, new Result(this, "error", "The resource-definition name attribute is required!"));
				// The reference search runs in the sysadmin context and is limited to the named
				// definition.
				IContext ctx = getWorkflowModule().getContextByLogin("sysadmin");
				IWorkflow wf = getWorkflowModule().getWorkflow(ctx, resourceDef);
				if (wf == null) return buildResponse(ec, new Result(this, "error", "Unable to find the requested resource-definition!"));
				Collection resource_refs = getWorkflowModule().getWorkflowInstances(ctx, wf, resourceRef);
				// Exactly one match is required; for example, two instances sharing a reference
				// give "Too many resources found!".
				if (resource_refs.size() > 1) return buildResponse(ec, new Result(this, "error", "Too many resources found!"));
				if (resource_refs.size() == 0) return buildResponse(ec, new Result(this, "error", "None resource found!"));
				if (resource_refs.size() == 1) wfi = (IWorkflowInstance)resource_refs.iterator().next();
			}
			
			if (wfi == null) return buildResponse(ec, new Result(this, "error", "Unable to find the requested resource!"));

			transformer.setIncludeAttachmentsContent(true);
			// The XML is written straight to the response stream, so ec is returned without
			// calling buildResponse.
			transformer.resourceToXML(wfi, ec.getResponse().getOutputStream());
			return ec;
		}
		catch(Throwable th)
		{
			// Any Throwable, Errors included, becomes an error Result that carries the throwable.
			return buildResponse(ec, new Result(this, "error", th.toString(), th));
		}
	}
}
