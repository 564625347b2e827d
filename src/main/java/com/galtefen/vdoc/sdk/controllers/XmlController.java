/*
 * Handles XML command documents posted to a workflow module and writes XML answers to the HTTP
 * response. parseRequest runs first. It checks security and authorization, parses the request body
 * as a DOM document, and stores either the command element or an error Result under the request
 * attribute controller.result. doProcess later reads that attribute. It passes Results and
 * unauthorized requests to the base controller, and otherwise dispatches on the element's node
 * name to view rendering, resource update, task or user export, generic export, or import. Most
 * failures become error Results through buildResponse instead of propagating.
 */
package com.galtefen.vdoc.sdk.controllers;

import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.vdoc.sdk.flow.commands.impl.directory.get.handler.GetHandler;
import com.galtefen.vdoc.sdk.interfaces.ICatalogViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.ISearchViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstanceTransformer;
import com.galtefen.vdoc.sdk.interfaces.ITaskViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainerViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.utils.StreamUtils;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The two phases share state only through the controller.result request attribute; if parseRequest
 * has not set it, doProcess finds no Element and answers with an error Result.
 */
public class XmlController
extends BaseController
{
	/**
	 * Reads the request body once and records which command it holds; when authorization fails it
	 * returns without setting the attribute.
	 */
	public void parseRequest(IExecutionContext.IRequest request)
		throws IOException
	{
		checkSecurity(request);

		if (!isAuthorized(request))
		{
			return;
		}

		InputStream is = request.getInputStream();
		Document xmlDocument = null;

		Element elem = null;

		// The whole body is parsed into one document; the probes below run against it in a fixed
		// order, and the first path that matches wins.
		xmlDocument = DomReader.stdRead(is);

		// Order matters: update/resource is tried before update, so an update command with a
		// resource child is stored as that resource element and takes the resource branch of
		// doProcess instead of updateElement.
		elem = XMLUtils.selectSingleElement(xmlDocument, "update/resource");
		if (elem == null)
		{
			elem = XMLUtils.selectSingleElement(xmlDocument, "update");
		}
		if (elem == null)
		{
			elem = XMLUtils.selectSingleElement(xmlDocument, "view");
		}
		if (elem == null)
		{
			elem = XMLUtils.selectSingleElement(xmlDocument, "export-task");
		}
		if (elem == null)
		{
			elem = XMLUtils.selectSingleElement(xmlDocument, "export-user");
		}
		if (elem == null)
		{
			elem = XMLUtils.selectSingleElement(xmlDocument, "export-workflow-instance");
		}
		if (elem == null)
		{
			elem = XMLUtils.selectSingleElement(xmlDocument, "export");
		}
		if (elem == null)
		{
			elem = XMLUtils.selectSingleElement(xmlDocument, "import");
		}

		// No probed path matched, for example a root element named delete, so an error Result is
		// stored and doProcess hands it to the base controller.
		if (elem == null)
		{
			request.setAttribute("controller.result", new BaseController.Result(this, "error", "Not valid command."));
		} else
		{
			// Each accepted name stores the element itself; doProcess repeats this dispatch on the
			// node name, so a new command needs a probe above, a branch here and a branch in
			// doProcess.
			if ("resource".equals(elem.getNodeName()))
			{
				request.setAttribute("controller.result", elem);
			} else if ("view".equals(elem.getNodeName()))
			{
				request.setAttribute("controller.result", elem);
			} else if ("export-task".equals(elem.getNodeName()))
			{
				request.setAttribute("controller.result", elem);
			} else if ("export-user".equals(elem.getNodeName()))
			{
				request.setAttribute("controller.result", elem);
			} else if ("export-workflow-instance".equals(elem.getNodeName()))
			{
				request.setAttribute("controller.result", elem);
			} else if ("export".equals(elem.getNodeName()))
			{
				request.setAttribute("controller.result", elem);
			} else if ("import".equals(elem.getNodeName()))
			{
				request.setAttribute("controller.result", elem);
			} else if ("update".equals(elem.getNodeName()))
			{
				request.setAttribute("controller.result", elem);
			} else
			{
				request.setAttribute("controller.result", new BaseController.Result(this, "error", "Not supported command."));
			}
		}
	}

	/**
	 * Second phase: renders the command stored by parseRequest, either by streaming transformer
	 * output straight to the response or by sending a Result through buildResponse.
	 */
	@Override
	public IExecutionContext doProcess(IExecutionContext ec)
		throws IOException
	{
		// The authorization test is repeated, so an unauthorized request goes to the base
		// controller whatever parseRequest stored.
		if (!isAuthorized(ec.getRequest()))
			return super.doProcess(ec);

		// Holds an Element, a BaseController.Result, or null when parseRequest did not set it.
		Object result = ec.getRequest().getAttribute("controller.result");
		if ((result instanceof BaseController.Result))
		{
			return super.doProcess(ec);
		}
		Element elem = null;

		if ((result instanceof Element))
		{
			elem = (Element)result;
		}

		// Content type and no-cache headers are set before any branch, so error Results built
		// below are also sent as uncached text/xml, unless the export-user branch later replaces
		// the content type.
		ec.getResponse().setContentType("text/xml");
		HTTPUtils.setNoCacheResponseHeaders((HttpServletRequest)ec.getRequest().getNativeRequest(), (HttpServletResponse)ec.getResponse().getNativeResponse());

		// A null or non-Element attribute ends here.
		if (elem == null)
		{
			return buildResponse(ec, new BaseController.Result(this, "error", "Controller result object not supported!"));
		}

		// import and update are handled by helpers that build their own Result; the remaining
		// branches write to the response stream.
		if ("import".equals(elem.getNodeName()))
		{
			return importElement(ec, elem);
		}

		if ("update".equals(elem.getNodeName()))
		{
			return updateElement(ec, elem);
		}

		if ("view".equals(elem.getNodeName()))
		{
			try
			{
				// The name in header/@name picks both the transformer, through getViewType, and
				// the view number passed to it, through getViewId; for example DELAYED_TASKS gives
				// type 1 and id 2, so the task transformer renders view 2.
				String view = XMLUtils.getAttribute(elem, "header/@name");
				int viewType = getViewType(view);
				// Each transformer gets the context for the login in header/@login; the task,
				// resource and search views also receive the header's child elements. An unknown
				// name gives type -1, matches no branch and leaves the body empty.
				if (viewType == 1)
				{
					ITaskViewTransformer transformer = getWorkflowModule().getTaskViewTransformer();

					transformer.tasksToXML(getWorkflowModule().getContextByLogin(XMLUtils.getAttribute(elem, "header/@login")), getViewId(view), XMLUtils.selectNodes(elem, "header/*"), ec.getResponse().getOutputStream());
				} else if (viewType == 2)
				{
					IResourceViewTransformer transformer = getWorkflowModule().getResourceViewTransformer();

					transformer.resourcesToXML(getWorkflowModule().getContextByLogin(XMLUtils.getAttribute(elem, "header/@login")), getViewId(view), XMLUtils.selectNodes(elem, "header/*"), ec.getResponse().getOutputStream());
				} else if (viewType == 3)
				{
					IWorkflowViewTransformer transformer = getWorkflowModule().getWorkflowViewTransformer();

					transformer.workflowsToXML(getWorkflowModule().getContextByLogin(XMLUtils.getAttribute(elem, "header/@login")), getViewId(view), ec.getResponse().getOutputStream());
				} else if (viewType == 4)
				{
					IWorkflowContainerViewTransformer transformer = getWorkflowModule().getWorkflowContainerViewTransformer();

					transformer.workflowContainersToXML(getWorkflowModule().getContextByLogin(XMLUtils.getAttribute(elem, "header/@login")), getViewId(view), ec.getResponse().getOutputStream());
				} else if (viewType == 5)
				{
					ICatalogViewTransformer transformer = getWorkflowModule().getCatalogViewTransformer();

					transformer.catalogsToXML(getWorkflowModule().getContextByLogin(XMLUtils.getAttribute(elem, "header/@login")), getViewId(view), ec.getResponse().getOutputStream());
				} else if (viewType == 6)
				{
					ISearchViewTransformer transformer = getWorkflowModule().getSearchViewTransformer();

					// SEARCH has no entry in getViewId, so the search transformer receives view id
					// -1 together with the text in header/@text.
					transformer.resultToXML(getWorkflowModule().getContextByLogin(XMLUtils.getAttribute(elem, "header/@login")), getViewId(view), XMLUtils.getAttribute(elem, "header/@text"), XMLUtils.selectNodes(elem, "header/*"), ec.getResponse().getOutputStream());
				}
			}
			catch (Throwable e)
			{
				// Any Throwable from lookup or rendering becomes an error Result carrying its
				// text.
				return buildResponse(ec, new BaseController.Result(this, "error", e.toString(), e));
			}
		} else if ("resource".equals(elem.getNodeName()))
		{
			try
			{
				// Resource branch: finds an existing workflow instance, passes it with the posted
				// XML to the transformer, then writes the returned instance back as XML.
				ITransformer transformer = getWorkflowModule().getTransformer();

				IWorkflowInstance resource = null;

				// Lookup by header/@id comes first; the reference lookup below runs only when the
				// id is empty or finds nothing.
				String id = XMLUtils.getAttribute(elem, "header/@id");
				if (StringUtils.isNotEmpty(id))
				{
					resource = getWorkflowModule().getWorkflowInstance(id);
				}

				if (resource == null)
				{
					String reference = XMLUtils.getAttribute(elem, "header/@reference");
					// A reference needs a resource-definition name. Instances of that definition
					// with the given reference are searched in the sysadmin login's context, not
					// the caller's. Exactly one match is required; zero or several each give their
					// own error.
					if (StringUtils.isNotEmpty(reference))
					{
						String defName = XMLUtils.getAttribute(elem, "header/resource-definition/@name");
						if (!(StringUtils.isNotEmpty(defName)))
							return buildResponse(ec, new BaseController.Result(this, "error", "The resource-definition name attribute is required!"));

						IContext context = getWorkflowModule().getContextByLogin("sysadmin");
						IWorkflow resourceClass = getWorkflowModule().getWorkflow(context, defName);
						if (resourceClass != null)
						{
							Collection<IWorkflowInstance> resources = getWorkflowModule().getWorkflowInstances(context, resourceClass, reference);
							if (resources.size() > 1)
								return buildResponse(ec, new BaseController.Result(this, "error", "Too many resources found!"));
							if (resources.size() == 0)
								return buildResponse(ec, new BaseController.Result(this, "error", "None resource found!"));
							if (resources.size() == 1)
							{
								resource = resources.iterator().next();
							}
						}
						else
						{
							return buildResponse(ec, new BaseController.Result(this, "error", "Unable to find the requested resource-definition!"));
						}
					}
				}

				// Covers an id that found nothing with no reference given, and both attributes
				// empty.
				if (resource == null)
				{
					return buildResponse(ec, new BaseController.Result(this, "error", "Unable to find the requested resource!"));
				}

				// The whole resource element, header included, is serialized to bytes and handed
				// to the transformer with the found instance; its return value replaces the
				// looked-up instance.
				ByteArrayInputStream bais = new ByteArrayInputStream(DomWriter.stdWriteToBytes(elem, false));
				resource = (IWorkflowInstance)transformer.xmlToResource(resource, bais);
				StreamUtils.CloseSafe(bais);

				// Attachment content is turned on before the instance is written to the response.
				transformer.setIncludeAttachmentsContent(true);
				transformer.resourceToXML(resource, ec.getResponse().getOutputStream());
			}
			catch (Throwable e)
			{
				return buildResponse(ec, new BaseController.Result(this, "error", e.toString(), e));
			}
		}
		else if ("export-task".equals(elem.getNodeName()))
		{
			try
			{
				ITaskInstanceTransformer transformer = getWorkflowModule().getTaskInstanceTransformer();

				IWorkflowInstance resource = null;

				// Same id-then-reference lookup as the resource branch, but read from
				// body/resource/header. The login for the task search comes from the command's own
				// header/@login.
				String id = XMLUtils.getAttribute(elem, "body/resource/header/@id");
				if (StringUtils.isNotEmpty(id))
				{
					resource = getWorkflowModule().getWorkflowInstance(id);
				}

				if (resource == null)
				{
					String reference = XMLUtils.getAttribute(elem, "body/resource/header/@reference");
					if (StringUtils.isNotEmpty(reference))
					{
						String defName = XMLUtils.getAttribute(elem, "body/resource/header/resource-definition/@name");
						if (!(StringUtils.isNotEmpty(defName)))
						{
							return buildResponse(ec, new BaseController.Result(this, "error", "The resource-definition name attribute is required!"));
						}

						IContext context = getWorkflowModule().getContextByLogin("sysadmin");
						IWorkflow resourceClass = getWorkflowModule().getWorkflow(context, defName);
						if (resourceClass != null)
						{
							Collection<IWorkflowInstance> resources = getWorkflowModule().getWorkflowInstances(context, resourceClass, reference);
							if (resources.size() > 1)
								return buildResponse(ec, new BaseController.Result(this, "error", "Too many resources found!"));
							if (resources.size() == 0)
								return buildResponse(ec, new BaseController.Result(this, "error", "None resource found!"));
							if (resources.size() == 1)
							{
								resource = resources.iterator().next();
							}
						}
						else
						{
							return buildResponse(ec, new BaseController.Result(this, "error", "Unable to find the requested resource-definition!"));
						}
					}
				}

				if (resource == null)
				{
					return buildResponse(ec, new BaseController.Result(this, "error", "Unable to find the requested resource!"));
				}

				// search the current task instance
				ITaskInstance taskInstance =
					resource.getCurrentTaskInstance(getWorkflowModule().getContextByLogin(XMLUtils.getAttribute(elem, "header/@login")));

				// With no current task for that login, the answer reuses the not-found message of
				// a missing resource.
				if (taskInstance != null)
				{
					transformer.taskInstanceToXML(taskInstance, ec.getResponse().getOutputStream());
				}
				else
				{
					return buildResponse(ec, new BaseController.Result(this, "error", "Unable to find the requested resource!"));
				}
			}
			catch (Throwable e)
			{
				return buildResponse(ec, new BaseController.Result(this, "error", e.toString(), e));
			}
		}
		else if ("export-user".equals(elem.getNodeName()))
		{
			// The handler starts as null so the finally block uninitializes it only once it was
			// created.
			GetHandler handler = null;

			IExecutionContext.IRequest request = ec.getRequest();
			IExecutionContext.IResponse response = ec.getResponse();

			// export-user hands the whole serialized command to the GetHandler, which evaluates it
			// and streams its output to the response.
			InputStream is = new ByteArrayInputStream(DomWriter.stdWriteToBytes(elem, false));

			try
			{
				handler = new GetHandler();
				HierarchicalStreamDriver driver = new DomDriver();
				// Labels are requested through the uselabels request parameter, compared against
				// the string true.
				boolean useLabels = StringUtils.equals("true", request.getParameter("uselabels"));
				// Binds the handler to the module, this execution context, a DomDriver and the
				// login in header/@login, with XML, get and the label flag as fixed settings.
				handler.initialize(getWorkflowModule(), ec, driver, XMLUtils.getAttribute(elem, "header/@login"), "XML", "get", useLabels);
				
				// Replaces the text/xml set earlier with the content type the request itself
				// declared.
				ec.getResponse().setContentType(request.getContentType());

				handler.evaluate(is, response.getOutputStream());
			}
			catch (Exception e)
			{
				// Only Exceptions become an error Result here; Errors propagate once the finally
				// block has run.
				return buildResponse(ec, new BaseController.Result(this, "error", e.toString(), e));
			}
			finally
			{
				// Runs on success and failure alike, closing the byte stream and releasing the
				// handler.
				if (is != null)
				{
					StreamUtils.CloseSafe(is);
				}

				if (handler != null)
				{
					handler.unitialize();
				}
			}
		}
		else if ("export-workflow-instance".equals(elem.getNodeName()))
		{
			// Both export command names share exportElement and therefore read the same
			// body/resource paths.
			return exportElement(ec, elem);
		}
		else if ("export".equals(elem.getNodeName()))
		{
			return exportElement(ec, elem);
		}

		return ec;
	}

	private IExecutionContext exportElement(IExecutionContext ec, Element commandElement)
		throws IOException
	{
		String id = XMLUtils.getAttribute(commandElement, "body/resource/header/@id");
		String className = XMLUtils.getAttribute(commandElement, "body/resource/@class");

		try
		{
			// Both id and class are checked before any lookup; either one empty gives an error
			// Result.
			if (StringUtils.isEmpty(id))
			{
				return buildResponse(ec, new BaseController.Result(this, "error", "Attribute 'body/resource/header/@id' is required!"));
			}

			if (StringUtils.isEmpty(className))
			{
				return buildResponse(ec, new BaseController.Result(this, "error", "Attribute 'body/resource/header/@class' is required!"));
			}

			IResource resource = null;
			ITaskInstance taskInstance = null;
			// Names are compared with the interfaces' full class names, so a short name such as
			// IResource matches nothing and ends in the retrieval error below. IStorageResource
			// and IResource both resolve through getResource.
			if (IWorkflowInstance.class.getName().equals(className))
			{
				resource = getWorkflowModule().getWorkflowInstance(id);
			}
			else if (ITaskInstance.class.getName().equals(className))
			{
				taskInstance = getWorkflowModule().getTaskInstance(id);
			}
			else if (IStorageResource.class.getName().equals(className))
			{
				resource = getWorkflowModule().getResource(id);
			}
			else if (IResource.class.getName().equals(className))
			{
				resource = getWorkflowModule().getResource(id);
			}

			// Also reached when the class name is none of the four handled names.
			if ((resource == null) && (taskInstance == null))
			{
				return buildResponse(ec, new BaseController.Result(this, "error", "Unable to retrieve the requested element [key=" + id + "]."));
			}

			if (resource != null)
			{
				ITransformer transformer = getWorkflowModule().getTransformer();

				// before generating the xml content load the specified directives
				List includeElements = XMLUtils.selectNodes(commandElement, "header/include");
				// Each header/include element sets the transformer option named by its name
				// attribute. Only the value true turns an option on. Any other value, including a
				// missing attribute (which DOM reads as an empty string), turns it off. Unknown
				// names are ignored.
				for (Iterator iteratorInclude = includeElements.iterator(); iteratorInclude.hasNext();)
				{
					Element includeElement = (Element)iteratorInclude.next();
					if ("labels".equals(includeElement.getAttribute("name")))
					{
						transformer.setIncludeLabels("true".equals(includeElement.getAttribute("value")));
					}
					else if ("linkedResources".equals(includeElement.getAttribute("name")))
					{
						transformer.setIncludeLinkedResources("true".equals(includeElement.getAttribute("value")));
					}
					else if ("linkedWorkflowInstances".equals(includeElement.getAttribute("name")))
					{
						transformer.setIncludeLinkedWorkflowInstances("true".equals(includeElement.getAttribute("value")));
					}
					else if ("attachmentsContent".equals(includeElement.getAttribute("name")))
					{
						transformer.setIncludeAttachmentsContent("true".equals(includeElement.getAttribute("value")));
					}
					else if ("useGuid".equals(includeElement.getAttribute("name")))
					{
						transformer.useGuid("true".equals(includeElement.getAttribute("value")));
					}
					else if ("includeStorageResources".equals(includeElement.getAttribute("name")))
					{
						transformer.setIncludeStorageResources("true".equals(includeElement.getAttribute("value")));
					}
					else if ("stopExecutionOnCriticalError".equals(includeElement.getAttribute("name")))
					{
						transformer.setStopExecutionOnCriticalError("true".equals(includeElement.getAttribute("value")));
					}
				}

				// generate the xml content, restricted to the requested columns if any
				List columnElements = XMLUtils.selectNodes(commandElement, "body/resource/header/column");

				// With column elements, only those columns are exported and the include directives
				// stand as set. Without them the whole resource is exported and attachment content
				// is forced on, overriding an attachmentsContent directive of false.
				if ((columnElements != null) && (columnElements.size() > 0))
				{
					transformer.resourceToXML(resource, columnElements, ec.getResponse().getOutputStream());
				} else
				{
					transformer.setIncludeAttachmentsContent(true);
					transformer.resourceToXML(resource, ec.getResponse().getOutputStream());
				}
			}
			else if (taskInstance != null)
			{
				// Task instances can only be exported whole; any column element yields an error
				// Result.
				List columnElements = XMLUtils.selectNodes(commandElement, "body/resource/header/column");

				if ((columnElements != null) && (columnElements.size() > 0))
				{
					return buildResponse(ec, new BaseController.Result(this, "error", "Columns export is not supported yet!"));
				}
				else
				{
					ITaskInstanceTransformer transformer = getWorkflowModule().getTaskInstanceTransformer();
					transformer.taskInstanceToXML(taskInstance, ec.getResponse().getOutputStream());
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions become error Results; the next clause rethrows every other Throwable
			// unchanged.
			return buildResponse(ec, new BaseController.Result(this, "error", e.toString(), e));
		}
		catch (Throwable e)
		{
			throw e;
		}

		return ec;
	}

	/**
	 * Finds an object by the same id and class rules as exportElement, passes body/resource to the
	 * transformer with it, and answers with a success Result naming the returned resource.
	 */
	private IExecutionContext updateElement(IExecutionContext ec, Element commandElement)
		throws IOException
	{
		String id = XMLUtils.getAttribute(commandElement, "body/resource/header/@id");
		String className = XMLUtils.getAttribute(commandElement, "body/resource/@class");
		try
		{
			if (StringUtils.isEmpty(id))
			{
				return buildResponse(ec, new BaseController.Result(this, "error", "Attribute 'body/resource/header/@id' is required!"));
			}

			if (StringUtils.isEmpty(className))
			{
				return buildResponse(ec, new BaseController.Result(this, "error", "Attribute 'body/resource/header/@class' is required!"));
			}

			IResource resource = null;
			ITaskInstance taskInstance = null;
			if (IWorkflowInstance.class.getName().equals(className))
			{
				resource = getWorkflowModule().getWorkflowInstance(id);
			}
			else if (ITaskInstance.class.getName().equals(className))
			{
				taskInstance = getWorkflowModule().getTaskInstance(id);
			}
			else if (IStorageResource.class.getName().equals(className))
			{
				resource = getWorkflowModule().getResource(id);
			}
			else if (IResource.class.getName().equals(className))
			{
				resource = getWorkflowModule().getResource(id);
			}

			if ((resource == null) && (taskInstance == null))
			{
				return buildResponse(ec, new BaseController.Result(this, "error", "Unable to retrieve the requested element [key=" + id + "]."));
			}

			if (resource != null)
			{
				// Only body/resource is serialized, so the command's own header never reaches the
				// transformer.
				Element resourceElement = XMLUtils.selectSingleElement(commandElement, "body/resource");

				ByteArrayInputStream bais = new ByteArrayInputStream(DomWriter.stdWriteToBytes(resourceElement, false));
				resource = getWorkflowModule().getTransformer().xmlToResource(resource, bais);
				// A null result returns the context without building any Result.
				if (resource == null)
				{
					StreamUtils.CloseSafe(bais);

					return ec;
				}

				return buildResponse(ec, new BaseController.Result(this, "success", "Resource updated [" + resource.getName() + "]."));
			}
		}
		catch (Exception e)
		{
			return buildResponse(ec, new BaseController.Result(this, "error", e.toString(), e));
		}

		return ec;
	}

	private IExecutionContext importElement(IExecutionContext ec, Element commandElement)
		throws IOException
	{
		String className = XMLUtils.getAttribute(commandElement, "body/resource/@class");
		Properties props = new Properties();
		props.setProperty("language", Locale.getDefault().getLanguage());
		try
		{
			if (StringUtils.isEmpty(className))
			{
				return buildResponse(ec, new BaseController.Result(this, "error", "Attribute 'body/resource/header/@class' is required!"));
			}

			if (IWorkflowInstance.class.getName().equals(className))
			{
				return importResource(ec, commandElement, getWorkflowModule());
			}
			if (ITaskInstance.class.getName().equals(className))
			{
				// task instances are not imported
			}
			else if (IStorageResource.class.getName().equals(className))
			{
				return importResource(ec, commandElement, getWorkflowModule());
			}
			else if (IResource.class.getName().equals(className))
			{
				return importResource(ec, commandElement, getWorkflowModule());
			}
		}
		catch (Throwable e)
		{
			// Any Throwable from importResource, Errors included, becomes an error Result.
			return buildResponse(ec, new BaseController.Result(this, "error", e.toString(), e));
		}

		return ec;
	}

	/**
	 * Serializes body/resource into a buffer, lets the module transformer build a resource from
	 * it, and reports the outcome; exceptions propagate to importElement.
	 */
	private IExecutionContext importResource(IExecutionContext ec, Element commandElement, IWorkflowModule module)
		throws Exception
	{
		Element resourceElement = XMLUtils.selectSingleElement(commandElement, "body/resource");

		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;
		try
		{
			baos = new ByteArrayOutputStream();
			DomWriter.stdWrite(resourceElement, baos, false);
			bais = new ByteArrayInputStream(baos.toByteArray());

			ITransformer transformer = module.getTransformer();
			// Unlike the update paths, no existing object is passed here; the success message
			// below calls the result created.
			IResource resource = transformer.xmlToResource(bais);

			if (resource != null)
			{
				Result result = new Result(this, "success", "Resource created [" + resource.getName() + "].");
				// The new resource's id, as a string, travels as the Result detail, so the caller
				// learns the identifier.
				result.setDetail(resource.getId().toString());
				return buildResponse(ec, result);
			}

			return buildResponse(ec, new Result(this, "error", "Failed to create the resource", null));
		}
		finally
		{
			// Both buffers are closed in every case, including when the transformer throws.
			StreamUtils.CloseSafe(baos);
			StreamUtils.CloseSafe(bais);
		}
	}

	/**
	 * Numeric view categories returned by getViewType; doProcess compares against the raw numbers
	 * 1 to 6, not these names.
	 */
	public interface IViewTypes
	{
		/**
		 * Returned for any name getViewType does not know, null included; doProcess has no branch
		 * for it.
		 */
		public static final int UNKNOWN = -1;

		public static final int TASK = 1;

		public static final int RESOURCE = 2;

		public static final int WORKFLOW = 3;

		public static final int WORKFLOWCONTAINER = 4;

		public static final int CATALOG = 5;

		public static final int SEARCH = 6;
	}

	protected int getViewType(String view)
	{
		if (("ASSIGNED_TASKS".equals(view)) || ("DELAYED_TASKS".equals(view)))
		{
			return IViewTypes.TASK;
		}
		if (("ACTIVE_DOCUMENTS".equals(view)) ||
			("TERMINATED_DOCUMENTS".equals(view)) ||
			("ABORTED_DOCUMENTS".equals(view)) ||
			("DRAFT_DOCUMENTS".equals(view)) ||
			("INTERVENED_DOCUMENTS".equals(view)))
		{
			return IViewTypes.RESOURCE;
		}
		if ("WORKFLOWS".equals(view))
		{
			return IViewTypes.WORKFLOW;
		}
		if ("WORKFLOW_CONTAINERS".equals(view))
		{
			return IViewTypes.WORKFLOWCONTAINER;
		}
		if ("CATALOGS".equals(view))
		{
			return IViewTypes.CATALOG;
		}
		if("SEARCH".equals(view))
		{
			return IViewTypes.SEARCH;
		}

		return IViewTypes.UNKNOWN;
	}

	/**
	 * Gives a view's number within its category, so numbers repeat across categories:
	 * ASSIGNED_TASKS and ACTIVE_DOCUMENTS are both 1. The category and the number together
	 * identify a view.
	 */
	protected int getViewId(String view)
	{
		if ("ASSIGNED_TASKS".equals(view))
		{
			return 1;
		}
		if ("DELAYED_TASKS".equals(view))
		{
			return 2;
		}
		if ("ACTIVE_DOCUMENTS".equals(view))
		{
			return 1;
		}
		if ("TERMINATED_DOCUMENTS".equals(view))
		{
			return 2;
		}
		if ("ABORTED_DOCUMENTS".equals(view))
		{
			return 3;
		}
		// INTERVENED_DOCUMENTS maps to 5 and DRAFT_DOCUMENTS to 4. The order of these tests does
		// not matter because each name is distinct.
		if ("INTERVENED_DOCUMENTS".equals(view))
		{
			return 5;
		}
		if ("DRAFT_DOCUMENTS".equals(view))
		{
			return 4;
		}

		// WORKFLOWS, WORKFLOW_CONTAINERS, CATALOGS and SEARCH end here too, so their transformers
		// always receive -1.
		return -1;
	}
}
