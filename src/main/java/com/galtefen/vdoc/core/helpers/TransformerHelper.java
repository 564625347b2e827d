/*
 * Converts field values to and from XML DOM elements. objectToXML picks an element kind from the
 * value's runtime type and appends a child element with a name attribute and an optional label
 * attribute; importFromXML looks up an importer by element name in a static table and rebuilds the
 * value. The element names written on export are the keys the importer table is filled with, so an
 * exported field can be read back by its matching importer. Instance flags decide how much of
 * linked resources, workflow instances and attachments is written. Collections, maps and resource
 * bodies recurse through objectToXML on export and through getImporter on import.
 */
package com.galtefen.vdoc.core.helpers;

import com.galtefen.commons.exceptions.SDKExtensionException;
import com.galtefen.commons.utils.DateUtils;
import com.galtefen.commons.xml.DomHelper;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.component.mapping.xml.Mappingexpression;
import com.galtefen.vdoc.core.EJBConstants;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.transformer.InternalResourceTransformer;
import com.galtefen.vdoc.core.helpers.transformer.ProcessTransformerImportContext;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IBaseWorkflowModule;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.structs.Period;
import com.galtefen.vdoc.security.classes.SecurityContext;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.localization.domain.DynamicLocalizationsWrapper;
import com.galtefen.vdp.resource.domain.ProcessResourceDefinition;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.resource.domain.TableResourceDefinition;
import com.galtefen.vdp.storage.tool.GuidGenerator;
import com.galtefen.vdp.utils.PathUtils;
import com.galtefen.vdp.utils.StreamUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.XMLUtil;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.views.query.Fieldgroup;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds per-export settings. The static importers read none of these instance fields; they only
 * read the static critical-error flag.
 */
public class TransformerHelper
{
	private static final Logger LOG = Logger.getLogger(TransformerHelper.class);

	public final static String prefix = "";

	/**
	 * Maps a field name to the text written as that field's label attribute, and every writer
	 * looks it up by name. treatmentToXML adds property labels into this same map, so a map passed
	 * to setLabels is changed in place.
	 */
	protected Map<String, String> labels = new HashMap<String, String>();

	/**
	 * When set, dbFileToXML copies attachment content to files under this folder and records their
	 * paths, instead of putting the content inline.
	 */
	protected File outputAttachmentsFolder;

	/**
	 * Read only when no output folder is set. In that case the attachment bytes are written base64
	 * into a data attribute.
	 */
	protected boolean includeAttachmentsContent;

	/**
	 * When false, treatmentToXML appends nothing at all for a workflow instance, not even an empty
	 * element.
	 */
	protected boolean includeLinkedWorkflowInstances = true;

	/**
	 * When false, a workflow instance is written with its header only, without the history and
	 * body sections.
	 */
	protected boolean includeWorkflowInstanceBody = true;

	/**
	 * Gates linked resources whose definition is a TableResourceDefinition. When false, such
	 * values fall through to the later branches of objectToXML.
	 */
	protected boolean includeLinkedResources = true;

	/**
	 * When true, storage resources with a StorageResourceDefinition are written in full by
	 * resourceToXML. The flag is also passed to the module's transformer before it writes.
	 */
	protected boolean includeStorageResources = false;

	/**
	 * Makes dbFileToXML name each exported file with a freshly generated guid, placed directly in
	 * the output folder. Otherwise the file keeps its own name inside a subfolder named after the
	 * field.
	 */
	protected boolean useGuid = false;

	/**
	 * Passed to ProtocolURIHelper.getResourceUri for values that have no dedicated writer.
	 */
	protected boolean useLabelProtocolURI = false;

	/**
	 * Static, so setting it through any instance changes it for every instance and for the static
	 * importers. When true, missing files, unreadable files and failed copies throw instead of
	 * being logged or skipped.
	 */
	protected static boolean stopExecutionOnCriticalError = false;

	/**
	 * Importer table keyed by XML element name. It is filled once in the static block and read
	 * through getImporter.
	 */
	protected static Map<String, IXMLImporter> xmlImportersMap = new HashMap<String, IXMLImporter>();

	/**
	 * Rebuilds one value from an element. The parameter is passed through from the caller; the
	 * file importer reads it as an input folder, and the collection importer hands it on to its
	 * children.
	 */
	public interface IXMLImporter
	{
		public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter);
	}

	/**
	 * Callback the importers use to defer protocol URI resolution and to be told when a collection
	 * starts and ends.
	 */
	public interface ITransformerImportContext
	{
		public boolean useProtocolURICache();

		/**
		 * Whatever this returns is what the protocol-support importer returns, in place of a
		 * resolved resource.
		 */
		public Object setProtocolURIToCache(String name, String protocolUri);

		public void startCollection(String name);

		/**
		 * A non-null return replaces the list that the collection importer built.
		 */
		public Object endCollection();
	}

	/**
	 * Each key registered here matches an element name written by one of the toXML methods below.
	 */
	static
	{
		// Fallback for unknown element names. The recursive callers here skip null values, so
		// unknown fields are ignored.
		xmlImportersMap.put("null", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				return null;
			}
		});
		xmlImportersMap.put("string", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				// DOM returns an empty string for a missing attribute. A string exported as null
				// has no value attribute, so it reads back as an empty string, not as null.
				String stringValue = fieldElement.getAttribute("value");
				return stringValue;
			}
		});
		xmlImportersMap.put("boolean", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				// new Boolean(String) is true only for "true" in any letter case. A missing or
				// different value gives false.
				Boolean booleanValue = new Boolean(fieldElement.getAttribute("value"));
				return booleanValue;
			}
		});
		xmlImportersMap.put("float", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				// A missing value attribute gives an empty string, which makes the parse throw
				// NumberFormatException; that is not caught here. The long, integer and double
				// importers behave the same way.
				Float floatValue = new Float(Float.parseFloat(fieldElement.getAttribute("value")));
				return floatValue;
			}
		});
		xmlImportersMap.put("long", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				Long longValue = new Long(Long.parseLong(fieldElement.getAttribute("value")));
				return longValue;
			}
		});
		xmlImportersMap.put("integer", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				Integer intValue = new Integer(Integer.parseInt(fieldElement.getAttribute("value")));
				return intValue;
			}
		});
		xmlImportersMap.put("double", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				Double doubleValue = new Double(Double.parseDouble(fieldElement.getAttribute("value")));
				return doubleValue;
			}
		});
		xmlImportersMap.put("big-decimal", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				// The export writes this text without grouping and with '.' as separator, which is
				// the form the BigDecimal constructor accepts, for example "1234.5".
				BigDecimal bigDecimalValue = new BigDecimal(fieldElement.getAttribute("value"));
				return bigDecimalValue;
			}
		});
		xmlImportersMap.put("date", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				// Wrapped in a Timestamp, so the value read back is a java.sql.Timestamp rather
				// than a plain Date.
				Date dateValue = DateUtils.parseDate(fieldElement.getAttribute("value"));
				return new Timestamp(dateValue.getTime());
			}
		});
		xmlImportersMap.put("bytes", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				try
				{
					return DomHelper.getAttributeBase64(fieldElement, "value", false, false);
				}
				catch (Exception e)
				{
					throw new VDocException(e);
				}
			}
		});
		// Expects at least two date children in document order, start first and end second, as
		// periodToXML writes them. With fewer children iterator.next throws
		// NoSuchElementException.
		xmlImportersMap.put("period", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				@SuppressWarnings("unchecked")
				List elements = XMLUtil.selectNodes(fieldElement, "date");
				Iterator iterator = elements.iterator();

				String startDateAsString = ((Element) iterator.next()).getAttribute("value");
				Date startDate = null;
				// A null bound is exported as a date element without a value attribute. That reads
				// here as an empty string, so the bound stays null.
				if (StringUtils.isNotEmpty(startDateAsString))
					startDate = DateUtils.parseDate(startDateAsString);

				Date endDate = null;
				String endDateAsString = ((Element) iterator.next()).getAttribute("value");
				if (StringUtils.isNotEmpty(endDateAsString))
					endDate = DateUtils.parseDate(endDateAsString);

				Period periodValue = new Period(startDate == null ? null : new Date(startDate.getTime()), endDate == null ? null : new Date(endDate.getTime()));
				return periodValue;
			}
		});

		xmlImportersMap.put("externalElement", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				// Reads the element-key, element-label and element-type attributes.
				// extenalEntryToXML writes key, class and value on an external-entry element
				// instead, and that element is read by the external-entry importer below.
				return new ExternalElement(fieldElement.getAttribute("element-key"), fieldElement.getAttribute("element-label"), fieldElement.getAttribute("element-type"));
			}
		});
		xmlImportersMap.put("user", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				String login = fieldElement.getAttribute("login");
				// Resolved by login only. The id, names and email written by userToXML are not
				// read back.
				return VDocManagers.getDirectoryManager().getUserByLogin(login);
			}
		});
		xmlImportersMap.put("group", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				// Resolved through the protocol-uri attribute that groupToXML writes. The
				// organization and localization importers below work the same way.
				String uri = fieldElement.getAttribute("protocol-uri");
				return ProtocolURIHelper.getResource(uri);
			}
		});
		xmlImportersMap.put("organization", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				String uri = fieldElement.getAttribute("protocol-uri");
				return ProtocolURIHelper.getResource(uri);
			}
		});
		xmlImportersMap.put("localization", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				String uri = fieldElement.getAttribute("protocol-uri");
				return ProtocolURIHelper.getResource(uri);
			}
		});
		// Tries four sources in a fixed order: a guid in the web application's storage folder, a
		// folder passed as parameter, an explicit filepath, and finally base64 data inline in
		// content. The first source that is present decides the result, even if reading from it
		// then fails.
		xmlImportersMap.put("file", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				@SuppressWarnings("unused")
				String propertyName = XMLUtil.getAttribute(fieldElement.getParentNode(), "@name");
				String fileName = XMLUtil.getAttribute(fieldElement, "content/@name");

				String filepath = XMLUtil.getAttribute(fieldElement, "content/@filepath");
				String guid = XMLUtil.getAttribute(fieldElement, "content/@guid");
				String uploadDir = PathUtils.canonicalize(EJBConstants.WAR_FOLDER + "/WEB-INF/storage");
				try
				{
					if (StringUtils.isNotEmpty(guid))
					{
						File file = new File(uploadDir + File.separator + guid);
						// These checks throw only when the static flag is on. With the flag off, a
						// missing or non-regular file yields null through the isFile test below.
						if (isStopExecutionOnCriticalError() && !file.exists())
							throw new SDKExtensionException("The file : " + file.getAbsolutePath() + " to import does not exist");
						if (isStopExecutionOnCriticalError() && file.isDirectory())
							throw new SDKExtensionException("The file : " + file.getAbsolutePath() + " to import is a directory");
						if (isStopExecutionOnCriticalError() && !file.canRead())
							throw new SDKExtensionException("The file : " + file.getAbsolutePath() + " to import can not be accessed in read mode");
						if (file.isFile())
						{
							DBFile dbFile = new DBFile(fileName, 1);
							dbFile.setContent(file, true);
							return dbFile;
						}
						else
							return null;
					}
					else if (parameter != null && parameter instanceof File)
					{
						File inputFolder = (File)parameter;
						// Returns the first readable regular file whose name equals content/@name
						// exactly. Subfolders are not searched.
						if (inputFolder.isDirectory())
						{
							File[] files = inputFolder.listFiles();
							for (int index = 0; index < files.length; index++)
							{
								File file = files[index];
								if (file.isFile() && file.canRead())
								{
									if (fileName.equals(file.getName()))
									{
										DBFile dbFile = new DBFile(fileName, 1);
										dbFile.setContent(file, true);
										return dbFile;
									}
								}
							}
							// No file matched: throw when the flag is on, otherwise return null.
							if (isStopExecutionOnCriticalError())
								throw new SDKExtensionException("The folder : " + inputFolder.getAbsolutePath() + " does not contains any file");
							else
								return null;
						}
						else
							return null;
					}
					else if (StringUtils.isNotEmpty(filepath))
					{
						File file = new File(filepath);
						if (isStopExecutionOnCriticalError() && !file.exists())
							throw new SDKExtensionException("The file : " + file.getAbsolutePath() + " to import does not exist");
						if (isStopExecutionOnCriticalError() && file.isDirectory())
							throw new SDKExtensionException("The file : " + file.getAbsolutePath() + " to import is a directory");
						if (isStopExecutionOnCriticalError() && !file.canRead())
							throw new SDKExtensionException("The file : " + file.getAbsolutePath() + " to import can not be accessed in read mode");
						// The file at filepath must carry the same name as content/@name. For
						// example, a filepath ending in report.pdf with name report.pdf matches,
						// but a renamed file does not. Guid-named exports never reach this check,
						// because they take the guid branch first.
						if (fileName.equals(file.getName()))
						{
							DBFile dbFile = new DBFile(fileName, 1);
							dbFile.setContent(file, true);
							return dbFile;
						}
						else
						{
							if (isStopExecutionOnCriticalError())
								throw new SDKExtensionException("The name of the file is invalid : " + file.getAbsolutePath() + " file name expected : " + fileName);
							else
								return null;
						}
					}
					else
					{
						// Inline mode. With the flag off, a null data array is still set as the
						// file content.
						byte[] data = DomHelper.getAttributeBase64(DomHelper.getElement(fieldElement, "content"), "data", false, false);
						if (data == null && isStopExecutionOnCriticalError())
							throw new SDKExtensionException("The content of the file is null");
						DBFile dbFile = new DBFile(fileName, 1);
						dbFile.setContent(data);
						return dbFile;
					}
				}
				catch (Exception e)
				{
					// This catch also receives the SDKExtensionExceptions thrown above, so with
					// the flag on they reach the caller wrapped in a VDocException.
					LOG.error(e);
					if (isStopExecutionOnCriticalError())
						throw new VDocException(e);
					return null;
				}
			}
		});

		xmlImportersMap.put("external-entry", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				String key = fieldElement.getAttribute("key");
				String cls = fieldElement.getAttribute("class");
				// The value attribute carries the label, matching the layout extenalEntryToXML
				// writes.
				String label = fieldElement.getAttribute("value");

				@SuppressWarnings("unused")
				String path = fieldElement.getAttribute("path");

				return new ExternalElement(key, label, cls);
			}
		});
		// Requires a ProcessTransformerImportContext, whose current resource owns the new linked
		// resource. Any failure, including a failed cast, is logged and yields null instead of
		// propagating.
		xmlImportersMap.put("resource", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				// The property name comes from the parent element's name attribute, so a resource
				// inside a collection element takes that collection's name.
				String propertyName = XMLUtil.getAttribute(fieldElement.getParentNode(), "@name");

				try
				{
					Resource resource = ((ProcessTransformerImportContext)context).getResource();
					IBaseWorkflowModule baseWorkflowModule = (IBaseWorkflowModule)resource.getModule();

					String resourceDefinitionUri = XMLUtil.getAttribute(fieldElement, "header/resource-definition/@protocol-uri");
					// A storage resource is chosen only when the definition URI resolves to an
					// IStorageResourceDefinition and the header carries its own protocol-uri. In
					// every other case the element becomes a new linked resource.
					if (StringUtils.isNotEmpty(resourceDefinitionUri))
					{
						IResourceDefinition resourceDefinition = (IResourceDefinition)baseWorkflowModule.getElementByProtocolURI(resourceDefinitionUri);
						if (resourceDefinition != null && resourceDefinition instanceof IStorageResourceDefinition)
						{
							String storageResourceUri = XMLUtil.getAttribute(fieldElement, "header/@protocol-uri");
							if (StringUtils.isNotEmpty(storageResourceUri))
							{
								IStorageResource storageResource = getStorageResource(context, fieldElement, baseWorkflowModule, resourceDefinition, storageResourceUri);
								return storageResource;
							}
						}
					}
					// Each body child is imported recursively with a null parameter, so a file
					// nested in a resource cannot use an input folder. Null values are not set.
					ILinkedResource childResource = (((IBaseWorkflowModule)resource.getModule()).createLinkedResource(resource, propertyName));

					@SuppressWarnings("unchecked")
					List fields = XMLUtil.selectNodes(fieldElement, "body/*");
					Iterator iterField = fields.iterator();
					while (iterField.hasNext())
					{
						Element childElement = (Element)iterField.next();
						Object value = getImporter(childElement.getNodeName()).importXML(context, childElement, null);
						if (value != null)
							childResource.setValue(childElement.getAttribute("name"), value);
					}
					// Saved once, after all fields are set.
					childResource.save();

					return childResource;
				}
				catch (Exception e)
				{
					LOG.error(e);
				}
				return null;
			}

			// An existing storage resource found by URI is returned as it is. The body is applied
			// only to a newly created one.
			private IStorageResource getStorageResource(ITransformerImportContext context, Element fieldElement, IBaseWorkflowModule baseWorkflowModule, IResourceDefinition resourceDefinition,
					String storageResourceUri) throws ModuleException
			{
				IStorageResource storageResource;
				storageResource = (IStorageResource)baseWorkflowModule.getElementByProtocolURI(storageResourceUri);
				if (storageResource == null)
				{
					storageResource = baseWorkflowModule.createStorageResource(null, resourceDefinition, null);
					updateStorageResource(context, fieldElement, storageResource);
				}
				return storageResource;
			}

			private void updateStorageResource(ITransformerImportContext context, Element fieldElement, IStorageResource storageResource)
			{
				@SuppressWarnings("unchecked")
				List fields = XMLUtil.selectNodes(fieldElement, "body/*");
				Iterator iterField = fields.iterator();
				while (iterField.hasNext())
				{
					Element childElement = (Element)iterField.next();
					Object value = getImporter(childElement.getNodeName()).importXML(context, childElement, null);
					if (value != null)
						storageResource.setValue(childElement.getAttribute("name"), value);
				}
				storageResource.save();
			}
		});

		// Creates a new workflow instance from the header, links it to the context's parent
		// instance, fills it from the body, saves it, then imports its history. It returns null
		// when the header has no definition name or when any step before the history fails.
		xmlImportersMap.put("treatment", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				String workflowName = XMLUtil.getAttribute(fieldElement, "header/resource-definition/@name");
				if (StringUtils.isEmpty(workflowName))
					return null;

				String creatorLogin = XMLUtil.getAttribute(fieldElement, "header/@creator");
				if (StringUtils.isEmpty(creatorLogin))
				{
					// A missing creator falls back to the sysadmin login, whose user becomes the
					// security context used for creation.
					creatorLogin = "sysadmin";
				}
				String reference = XMLUtil.getAttribute(fieldElement, "header/@reference");
				if (StringUtils.isEmpty(reference))
				{
					// An empty reference becomes null before it is passed to
					// createWorkflowInstance.
					reference = null;
				}
				Resource resource = ((ProcessTransformerImportContext)context).getResource();
				IBaseWorkflowModule workflowModule = (IBaseWorkflowModule)resource.getModule();
				try
				{
					IContext processContext = new SecurityContext(workflowModule.getUserByLogin(creatorLogin));
					IWorkflow workflow = VDPManagers.getWorkflowManager().getWorkflowByNameOnly(workflowName);
					// The new instance is linked under this element's name to the context's
					// current parent before its body is read, so the caller must have set a parent
					// instance on the context.
					IWorkflowInstance childResource = workflowModule.createWorkflowInstance(processContext, workflow, reference);
					((ProcessTransformerImportContext)context).getParentWorkflowInstance().addLinkedWorkflowInstance(fieldElement.getAttribute("name"), childResource);

					// The created-date from the header overrides the instance's creation date.
					childResource.setCreatedDate(DateUtils.parseDate(XMLUtil.getAttribute(fieldElement, "header/@created-date")));
					@SuppressWarnings("unchecked")
					List<Node> fields = XMLUtil.selectNodes(fieldElement, "body/*");
					Iterator<Node> iterField = fields.iterator();
					// The context parent is reset to this instance on every field. A nested
					// treatment importer sets it to its own child, and without the reset later
					// fields would link under that nested child.
					while (iterField.hasNext())
					{
						((ProcessTransformerImportContext)context).setParentWorkflowInstance(childResource);
						Element childElement = (Element)iterField.next();
						Object value = getImporter(childElement.getNodeName()).importXML(context, childElement, null);
						if (value != null)
							childResource.setValue(childElement.getAttribute("name"), value);
					}
					// Saved before the history is imported. A failing history import is only
					// logged, and the instance is still returned.
					childResource.save();
					try
					{
						((InternalResourceTransformer)workflowModule.getTransformer()).importHistory(childResource, fieldElement);
					}
					catch (Exception e)
					{
						LOG.error(e);
					}

					// Returns the native object rather than the SDK wrapper, unlike the resource
					// importer.
					return childResource.getNativeObject();
				}
				catch (Exception e)
				{
					LOG.error(e);
				}
				return null;
			}
		});

		xmlImportersMap.put("collection", new IXMLImporter()
		{
			@SuppressWarnings("unchecked")
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				// A collection element with no children yields null rather than an empty list, so
				// the field is left unset.
				List elements = XMLUtil.selectNodes(fieldElement, "*");
				if (elements.isEmpty())
					return null;

				try
				{
					// startCollection and endCollection bracket the children. The finally block
					// makes sure endCollection runs even when a child importer throws.
					if (context != null)
						context.startCollection(fieldElement.getAttribute("name"));

					ArrayList arrElementsValue = new ArrayList();
					Iterator iterElement = elements.iterator();
					while (iterElement.hasNext())
					{
						Element element = (Element)iterElement.next();
						// The parameter is passed down, so files inside a collection can still use
						// the input folder. Null results are dropped from the list.
						Object obj = getImporter(element.getNodeName()).importXML(context, element, parameter);
						if (obj != null)
							arrElementsValue.add(obj);
					}
					return arrElementsValue;
				}
				finally
				{
					if (context != null)
					{
						// A non-null result from endCollection is returned from the finally block.
						// By Java rules it replaces the built list and also any exception thrown
						// above.
						Object ret = context.endCollection();
						if (ret != null)
							return ret;
					}
				}
			}
		});

		xmlImportersMap.put("protocol-support", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				String uri = fieldElement.getAttribute("protocol-uri");

				// With caching on, the value returned by the cache is returned instead of a
				// resolved resource.
				if (context != null && context.useProtocolURICache())
					return context.setProtocolURIToCache(fieldElement.getAttribute("name"), uri);
				return ProtocolURIHelper.getResource(uri);
			}
		});

		xmlImportersMap.put("fieldgroup", new IXMLImporter()
		{

			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{

				try
				{
					// The base64 value holds the bytes produced by ViewHelper.marshall, as written
					// by fieldgroupToXml.
					byte[] bFieldgroup = DomHelper.getAttributeBase64(fieldElement, "value", false, false);
					return ViewHelper.unmarshall(bFieldgroup);
				}
				catch (Exception e)
				{
					throw new VDocException(e);
				}
			}
		});
		xmlImportersMap.put("mappingexpression", new IXMLImporter()
		{

			@Override
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				try
				{
					byte[] bMappingexpression = DomHelper.getAttributeBase64(fieldElement, "value", false, false);
					return MappingHelper.unmarshall(bMappingexpression);
				}
				catch (Exception e)
				{
					throw new VDocException(e);
				}
			}
		});
		xmlImportersMap.put("dynamicLocalizationsWrapper", new IXMLImporter()
		{
			public Object importXML(ITransformerImportContext context, Element fieldElement, Object parameter)
			{
				// A module is acquired here and released in the finally block, including when the
				// cast or a module call fails.
				IBaseWorkflowModule workflowModule = ModulesFactory.getWorkflowModule();
				IDynamicLocalizationsWrapper dynamicLocalizationsWrapper = null;
				try
				{
					ICatalog catalog = ((ProcessTransformerImportContext)context).getResource().getCatalog();
					dynamicLocalizationsWrapper = workflowModule.createDynamicLocalizationsWrapper(workflowModule.getSysadminContext(), catalog);
					@SuppressWarnings("unchecked")
					List<Node> elements = XMLUtil.selectNodes(fieldElement, "*");
					for (Node node : elements)
					{
						// Each child's name is a language and its value is the message, matching
						// the string elements that dynamicLocalizationWrappersToXml writes through
						// objectToXML. A child missing either attribute makes getNamedItem return
						// null and throws NullPointerException.
						String language = node.getAttributes().getNamedItem("name").getNodeValue();
						String value = node.getAttributes().getNamedItem("value").getNodeValue();
						workflowModule.setDynamicLocalizationsWrapperMessageForLanguage(workflowModule.getSysadminContext(), dynamicLocalizationsWrapper, catalog, language, value);
					}
				}
				catch (ModuleException e)
				{
					throw new VDocException(e);
				}
				finally
				{
					ModulesFactory.releaseModule(workflowModule);
				}

				return dynamicLocalizationsWrapper;
			}
		});

	}

	/**
	 * Unknown keys fall back to the null importer, so callers always get an importer back and can
	 * call it directly.
	 */
	protected static IXMLImporter getImporter(String key)
	{
		Object importer = xmlImportersMap.get(key);
		if (importer != null)
			return xmlImportersMap.get(key);
		return xmlImportersMap.get("null");
	}

	/**
	 * Dispatches on the element's own tag name. For example, an integer element with value 42
	 * yields Integer 42.
	 */
	public Object importFromXML(ITransformerImportContext context, Element fieldElement, Object parameter)
	{
		return getImporter(fieldElement.getNodeName()).importXML(context, fieldElement, parameter);
	}

	/**
	 * Writes one sibling element per entry under parent, in the map's iteration order.
	 */
	public void objectToXML(Element parent, Map<String, Object> values) throws Exception
	{
		for (Iterator<Entry<String, Object>> iterator = values.entrySet().iterator(); iterator.hasNext();)
		{
			Entry<String, Object> entry = iterator.next();
			objectToXML(parent, entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Appends to the parent element an XML element describing the object value.
	 */
	public void objectToXML(Element parent, String name, Object value) throws Exception
	{

		// The order of checks matters. Date also covers Timestamp. WorkflowInstance is tested
		// before the ILinkedResource branches. Table-backed linked resources need
		// includeLinkedResources, and process-backed ones go to treatmentToXML.
		if (value instanceof String)
			stringToXML(parent, name, (String)value);
		else if (value instanceof Boolean)
			booleanToXML(parent, name, (Boolean)value);
		else if (value instanceof Float)
			floatToXML(parent, name, (Float)value);
		else if (value instanceof Long)
			longToXML(parent, name, (Long)value);
		else if (value instanceof Integer)
			integerToXML(parent, name, (Integer)value);
		else if (value instanceof Double)
			doubleToXML(parent, name, (Double)value);
		else if (value instanceof BigDecimal)
			bigDecimalToXML(parent, name, (BigDecimal)value);
		else if (value instanceof Date)
			dateToXML(parent, name, (Date)value);
		else if (value instanceof byte[])
			bytesToXML(parent, name, (byte[])value);
		else if (value instanceof Period)
			periodToXML(parent, name, (Period)value);
		else if (value instanceof User)
			userToXML(parent, name, (User)value);
		else if (value instanceof Group)
			groupToXML(parent, name, (Group)value);
		else if (value instanceof Localization)
			localizationToXML(parent, name, (Localization)value);
		else if (value instanceof Organization)
			organizationToXML(parent, name, (Organization)value);
		else if (value instanceof DBFile)
			dbFileToXML(parent, name, (DBFile)value);
		else if (value instanceof ExternalElement)
			extenalEntryToXML(parent, name, (ExternalElement)value);
		else if (value instanceof WorkflowInstance)
			treatmentToXML(parent, name, (IResource)value);
		else if (includeLinkedResources && value instanceof ILinkedResource && ((IResource)value).getDefinition() instanceof TableResourceDefinition)
			resourceToXML(parent, name, (IResource)value);
		else if (value instanceof ILinkedResource && ((IResource)value).getDefinition() instanceof ProcessResourceDefinition)
			treatmentToXML(parent, name, (IResource)value);
		else if (value instanceof Entry)
			mapEntryToXML(parent, name, (Entry)value);
		else if (value instanceof Map)
			mapToXML(parent, name, (Map)value);
		else if (value instanceof Collection)
			collectionToXML(parent, name, (Collection)value);
		else if (value instanceof Fieldgroup)
			fieldgroupToXml(parent, name, (Fieldgroup)value);
		else if (value instanceof Mappingexpression)
			mappingExpressionToXml(parent, name, (Mappingexpression)value);
		else if (value instanceof DynamicLocalizationsWrapper)
			dynamicLocalizationWrappersToXml(parent, name, (DynamicLocalizationsWrapper)value);
		else if (includeStorageResources && value instanceof IStorageResource && ((IStorageResource)value).getDefinition() instanceof StorageResourceDefinition)
			resourceToXML(parent, name, (IResource)value);
		else
		{
			// Any other value is written only when a protocol URI can be derived for it. Otherwise
			// nothing at all is appended for this field.
			String protocolUri = ProtocolURIHelper.getResourceUri(value, useLabelProtocolURI);
			if (StringUtils.isNotEmpty(protocolUri))
				protocolSupportToXml(parent, name, protocolUri);
		}

	}

	/**
	 * All scalar writers share one pattern: an element named after the type, name and optional
	 * label attributes, then a value only when non-null. A null field therefore still leaves an
	 * element without a value.
	 */
	private void stringToXML(Element parent, String name, String value)
	{
		Element xmlNode = DomHelper.addElement(parent, "string");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		xmlNode.setAttribute("value", notNull(value));
	}

	private void booleanToXML(Element parent, String name, Boolean value)
	{
		Element xmlNode = DomHelper.addElement(parent, "boolean");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		xmlNode.setAttribute("value", notNull(value.toString()));
	}

	private void longToXML(Element parent, String name, Long value)
	{
		Element xmlNode = DomHelper.addElement(parent, "long");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		xmlNode.setAttribute("value", notNull(value.toString()));
	}

	private void integerToXML(Element parent, String name, Integer value)
	{
		Element xmlNode = DomHelper.addElement(parent, "integer");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		xmlNode.setAttribute("value", notNull(value.toString()));
	}

	/**
	 * The format uses '.' as separator and no grouping whatever the locale, so Float.parseFloat
	 * can read it back. For example, 1234.5f is written as 1234.5 and 3.0f as 3.
	 */
	private void floatToXML(Element parent, String name, Float value)
	{
		DecimalFormat format = new DecimalFormat();
		format.setDecimalSeparatorAlwaysShown(false);
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(0);
		DecimalFormatSymbols formatSymbols = format.getDecimalFormatSymbols();
		formatSymbols.setDecimalSeparator('.');
		format.setDecimalFormatSymbols(formatSymbols);

		Element xmlNode = DomHelper.addElement(parent, "float");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		xmlNode.setAttribute("value", notNull(format.format(value)));
	}

	/**
	 * Uses Double.toString, so very large or small values come out in exponent form such as
	 * 1.0E10, which Double.parseDouble accepts.
	 */
	private void doubleToXML(Element parent, String name, Double value)
	{
		Element xmlNode = DomHelper.addElement(parent, "double");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		xmlNode.setAttribute("value", notNull(value.toString()));
	}

	/**
	 * Allows up to 28 fraction digits and drops trailing zeros. For example, 1234.5000 is written
	 * as 1234.5 and 10.00 as 10.
	 */
	private void bigDecimalToXML(Element parent, String name, BigDecimal value)
	{
		DecimalFormat format = new DecimalFormat();
		format.setDecimalSeparatorAlwaysShown(false);
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(28);
		format.setParseBigDecimal(true);
		DecimalFormatSymbols formatSymbols = format.getDecimalFormatSymbols();
		formatSymbols.setDecimalSeparator('.');
		format.setDecimalFormatSymbols(formatSymbols);

		Element xmlNode = DomHelper.addElement(parent, "big-decimal");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		xmlNode.setAttribute("value", notNull(format.format(value)));
	}

	private void dateToXML(Element parent, String name, Date value)
	{

		Element xmlNode = DomHelper.addElement(parent, "date");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		xmlNode.setAttribute("value", notNull(DateUtils.dateToString(value)));
	}

	private void bytesToXML(Element parent, String name, byte[] value)
	{

		Element xmlNode = DomHelper.addElement(parent, "bytes");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;
		try
		{
			DomHelper.setAttributeBase64(xmlNode, "value", value, false, false);
		}
		catch (Exception e)
		{
			throw new VDocException(e);
		}
	}

	/**
	 * Start and end are written as unnamed date children in that order, which the period importer
	 * relies on.
	 */
	private void periodToXML(Element parent, String name, Period value)
	{

		Element xmlNode = DomHelper.addElement(parent, "period");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		dateToXML(xmlNode, null, value.getStartDate());
		dateToXML(xmlNode, null, value.getEndDate());
	}

	/**
	 * The user's id must be non-null, since toString is called on it. Only login is used when
	 * reading back.
	 */
	private void userToXML(Element parent, String name, User value)
	{

		Element xmlNode = DomHelper.addElement(parent, "user");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		xmlNode.setAttribute("id", notNull(value.getId().toString()));
		xmlNode.setAttribute("login", notNull(value.getLogin()));
		xmlNode.setAttribute("first-name", notNull(value.getFirstName()));
		xmlNode.setAttribute("last-name", notNull(value.getLastName()));
		xmlNode.setAttribute("email", notNull(value.getEmail()));
	}

	private void groupToXML(Element parent, String name, Group group)
	{

		Element xmlNode = DomHelper.addElement(parent, "group");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (group == null)
			return;

		xmlNode.setAttribute("id", notNull(group.getId().toString()));
		// The protocol-uri written here is what the group importer resolves.
		xmlNode.setAttribute("protocol-uri", notNull(group.getProtocolURI(true)));
		xmlNode.setAttribute("description", notNull(group.getDescription()));
		xmlNode.setAttribute("path", notNull(group.getPath()));
	}

	private void localizationToXML(Element parent, String name, Localization localization)
	{

		Element xmlNode = DomHelper.addElement(parent, "localization");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (localization == null)
			return;

		xmlNode.setAttribute("id", notNull(localization.getId().toString()));
		xmlNode.setAttribute("protocol-uri", notNull(localization.getProtocolURI(true)));
		xmlNode.setAttribute("description", notNull(localization.getDescription()));
		xmlNode.setAttribute("path", notNull(localization.getPath()));
	}

	private void organizationToXML(Element parent, String name, Organization organization)
	{

		Element xmlNode = DomHelper.addElement(parent, "organization");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (organization == null)
			return;

		xmlNode.setAttribute("id", notNull(organization.getId().toString()));
		xmlNode.setAttribute("protocol-uri", notNull(organization.getProtocolURI(true)));
		xmlNode.setAttribute("description", notNull(organization.getDescription()));
		xmlNode.setAttribute("path", notNull(organization.getPath()));
	}

	/**
	 * Works in two modes. With an output folder, the content is copied to a file and its path
	 * recorded. Without one, the content is inlined as base64 only when includeAttachmentsContent
	 * is set; otherwise only name, dates, size and uri are written.
	 */
	private void dbFileToXML(Element parent, String name, DBFile value)
	{

		Element xmlNode = DomHelper.addElement(parent, "file");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		Element xmlContent = DomHelper.addElement(xmlNode, "content");
		xmlContent.setAttribute("name", notNull(value.getName()));
		xmlContent.setAttribute("last-modified", DateUtils.dateToString(value.getModifiedDate()));
		xmlContent.setAttribute("size", notNull(String.valueOf(value.getSize())));

		if (outputAttachmentsFolder != null)
		{
			if (!outputAttachmentsFolder.exists())
				outputAttachmentsFolder.mkdirs();

			// With useGuid the child path is empty, so files land directly in the output folder.
			// Otherwise each field gets a subfolder named after it.
			File propertyFolder = new File(outputAttachmentsFolder, (useGuid ? "" : name));
			if (!propertyFolder.exists())
				propertyFolder.mkdir();

			try
			{
				// Guid generation
				String guid = (String)GuidGenerator.generate();

				// Without useGuid, two attachments with the same name in the same field map to one
				// path. With the flag on, the second one throws here.
				File outputFile = new File(propertyFolder, (useGuid ? guid : value.getName()));
				if (stopExecutionOnCriticalError && outputFile.exists())
					throw new VDocException("The file : " + outputFile + " already exist", new String[0]);

				if (stopExecutionOnCriticalError && !value.fileExists())
					throw new VDocException("Cannot find DBFile " + value.getPhysicalPath(), new String[0]);

				value.getContent(outputFile);
				// uri, guid and filepath are set only after the content is copied. A failure with
				// the flag off leaves content carrying only name, last-modified and size.
				xmlContent.setAttribute("uri", notNull(value.getURI()));
				if (useGuid)
					xmlContent.setAttribute("guid", guid);
				xmlContent.setAttribute("filepath", notNull(outputFile.getAbsolutePath()));
			}
			catch (Exception e)
			{
				if (stopExecutionOnCriticalError)
					throw new VDocException(e);
			}
		}
		else
		{
			ByteArrayOutputStream output = null;
			try
			{
				xmlContent.setAttribute("uri", notNull(value.getURI()));
				if (includeAttachmentsContent)
				{
					if (stopExecutionOnCriticalError && !value.fileExists())
						throw new VDocException("Cannot find DBFile " + value.getPhysicalPath(), new String[0]);

					output = new ByteArrayOutputStream();
					value.getContent(output);
					DomHelper.setAttributeBase64(xmlContent, "data", output.toByteArray(), false, false);
				}
			}
			catch (Exception e)
			{
				if (stopExecutionOnCriticalError)
					throw new VDocException(e);
			}
			finally
			{
				// Closes the buffer even when encoding fails.
				StreamUtils.CloseSafe(output);
			}
		}
	}

	private void extenalEntryToXML(Element parent, String name, ExternalElement value)
	{

		Element xmlNode = DomHelper.addElement(parent, "external-entry");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		xmlNode.setAttribute("key", notNull(value.getKey()));
		xmlNode.setAttribute("class", notNull(value.getType()));
		xmlNode.setAttribute("value", notNull(value.getLabel()));
	}

	@SuppressWarnings("unchecked")
	private void treatmentToXML(Element parent, String name, IResource value) throws Exception
	{
		// Returns before adding any element, so no treatment element appears for this field.
		if (includeLinkedWorkflowInstances == false)
			return;

		Element xmlNode = DomHelper.addElement(parent, "treatment");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		// The module's transformer writes header, history and body. The module is released in the
		// finally block even if writing fails.
		IBaseWorkflowModule workflowModule = ModulesFactory.getWorkflowModule();
		try
		{
			InternalResourceTransformer transformer = (InternalResourceTransformer)workflowModule.getTransformer();
			transformer.setIncludeStorageResources(includeStorageResources);
			Element xmlHeader = DomHelper.addElement(xmlNode, "header");
			transformer.buildXMLHeader(xmlHeader, value);
			if (includeWorkflowInstanceBody)
			{
				Element xmlHistory = DomHelper.addElement(xmlNode, "history");
				transformer.buildXMLHistory(xmlHistory, value);
				Element xmlBody = DomHelper.addElement(xmlNode, "body");
				// Labels are enriched only when some were already given. Each property label of
				// the instance's definition, and of its table properties' definitions, goes into
				// the same map keyed by name, so equal names in different tables overwrite each
				// other.
				if (!labels.isEmpty())
				{
					Collection<IProperty> properties = value.getDefinition().getProperties();
					for (IProperty prop : properties)
					{
						labels.put(prop.getName(), prop.getLabel());
						if (prop.getDefinition() != null)
							for (IProperty tableProp : (Collection<IProperty>)prop.getDefinition().getProperties())
							{
								labels.put(tableProp.getName(), tableProp.getLabel());
							}
					}
				}
				transformer.buildXMLBody(xmlBody, value, labels);
			}
		}
		finally
		{
			ModulesFactory.releaseModule(workflowModule);
		}
	}

	/**
	 * Like treatmentToXML but without a history section. It is not gated by a flag here;
	 * objectToXML does the gating.
	 */
	private void resourceToXML(Element parent, String name, IResource value) throws Exception
	{

		Element xmlNode = DomHelper.addElement(parent, "resource");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		IBaseWorkflowModule workflowModule = ModulesFactory.getWorkflowModule();
		try
		{
			InternalResourceTransformer transformer = (InternalResourceTransformer)workflowModule.getTransformer();
			transformer.setIncludeStorageResources(includeStorageResources);
			Element xmlHeader = DomHelper.addElement(xmlNode, "header");
			transformer.buildXMLHeader(xmlHeader, value);
			Element xmlBody = DomHelper.addElement(xmlNode, "body");
			transformer.buildXMLBody(xmlBody, value, labels);
		}
		finally
		{
			ModulesFactory.releaseModule(workflowModule);
		}

	}

	private void mapEntryToXML(Element parent, String name, Entry value) throws Exception
	{

		Element xmlNode = DomHelper.addElement(parent, "map-entry");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;
		// Key and value must both be Strings, or the casts throw ClassCastException. They become
		// two unnamed string children, key first.
		stringToXML(xmlNode, null, (String)value.getKey());
		stringToXML(xmlNode, null, (String)value.getValue());
	}

	@SuppressWarnings("unchecked")
	private void mapToXML(Element parent, String name, Map<String, ?> value) throws Exception
	{

		Element xmlNode = DomHelper.addElement(parent, "map");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		// Each entry becomes a child element named by its key, written through objectToXML.
		for (Entry<String, ?> entry : ((Map<String, ?>)value).entrySet())
		{
			objectToXML(xmlNode, entry.getKey(), entry.getValue());
		}

	}

	private void collectionToXML(Element parent, String name, Collection<?> value) throws Exception
	{

		Element xmlNode = DomHelper.addElement(parent, "collection");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;

		// Each item is written with the collection's own name. For example, a list field named
		// tags yields a collection element named tags whose string children are also named tags.
		for (Object object : (Collection<?>)value)
		{
			objectToXML(xmlNode, name, object);
		}

	}

	private void protocolSupportToXml(Element parent, String name, String protocolUri) throws Exception
	{

		Element xmlNode = DomHelper.addElement(parent, "protocol-support");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		// Written as given; the protocol-support importer resolves or caches this URI.
		xmlNode.setAttribute("protocol-uri", protocolUri);
	}

	private void fieldgroupToXml(Element parent, String name, Fieldgroup fieldgroup) throws Exception
	{
		Element xmlNode = DomHelper.addElement(parent, "fieldgroup");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		try
		{
			// The marshalled bytes are stored base64 in value. Any failure, including one from
			// marshall, is rethrown as VDocException.
			DomHelper.setAttributeBase64(xmlNode, "value", ViewHelper.marshall(fieldgroup), false, false);
		}
		catch (Exception e)
		{
			throw new VDocException(e);
		}
	}

	private void mappingExpressionToXml(Element parent, String name, Mappingexpression mappingexpression) throws Exception
	{
		Element xmlNode = DomHelper.addElement(parent, "mappingexpression");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		try
		{
			// Same layout as fieldgroupToXml, using MappingHelper instead of ViewHelper.
			DomHelper.setAttributeBase64(xmlNode, "value", MappingHelper.marshall(mappingexpression), false, false);
		}
		catch (Exception e)
		{
			throw new VDocException(e);
		}
	}

	private void dynamicLocalizationWrappersToXml(Element parent, String name, DynamicLocalizationsWrapper value) throws Exception
	{
		Element xmlNode = DomHelper.addElement(parent, "dynamicLocalizationsWrapper");
		xmlNode.setAttribute("name", name);

		if (labels.containsKey(name))
			xmlNode.setAttribute("label", labels.get(name));

		if (value == null)
			return;
		// Writes one child per supported language through objectToXML, named by the language. A
		// String label becomes a string element with that language as name, the form the importer
		// reads.
		Collection<String> languages = value.getLocalizationContainer().getSupportedLanguages();
		for (String language : languages)
		{
			objectToXML(xmlNode, language, value.getLabel(language));
		}
	}

	/**
	 * Used for attribute values, so null properties are written as empty attributes.
	 */
	protected static String notNull(String data)
	{
		if (data == null)
			return "";
		return data;
	}

	/**
	 * @return the labels
	 */
	public Map<String, String> getLabels()
	{
		// Returns the live map, which treatmentToXML may add entries to.
		return labels;
	}

	/**
	 * @param labels
	 *            the labels to set
	 */
	public void setLabels(Map<String, String> labels)
	{
		// The map is kept by reference, not copied.
		this.labels = labels;
	}

	/**
	 * @return the outputAttachmentsFolder
	 */
	public File getOutputAttachmentsFolder()
	{
		return outputAttachmentsFolder;
	}

	/**
	 * @param outputAttachmentsFolder
	 *            the outputAttachmentsFolder to set
	 */
	public void setOutputAttachmentsFolder(File outputAttachmentsFolder)
	{
		this.outputAttachmentsFolder = outputAttachmentsFolder;
	}

	/**
	 * @return the includeAttachmentsContent
	 */
	public boolean isIncludeAttachmentsContent()
	{
		return includeAttachmentsContent;
	}

	/**
	 * @param includeAttachmentsContent
	 *            the includeAttachmentsContent to set
	 */
	public void setIncludeAttachmentsContent(boolean includeAttachmentsContent)
	{
		this.includeAttachmentsContent = includeAttachmentsContent;
	}

	/**
	 * @return the includeLinkedWorkflowInstances
	 */
	public boolean isIncludeLinkedWorkflowInstances()
	{
		return includeLinkedWorkflowInstances;
	}

	/**
	 * @param includeLinkedWorkflowInstances
	 *            the includeLinkedWorkflowInstances to set
	 */
	public void setIncludeLinkedWorkflowInstances(boolean includeLinkedWorkflowInstances)
	{
		this.includeLinkedWorkflowInstances = includeLinkedWorkflowInstances;
	}

	/**
	 * @return the includeLinkedResources
	 */
	public boolean isIncludeLinkedResources()
	{
		return includeLinkedResources;
	}

	/**
	 * @param includeLinkedResources
	 *            the includeLinkedResources to set
	 */
	public void setIncludeLinkedResources(boolean includeLinkedResources)
	{
		this.includeLinkedResources = includeLinkedResources;
	}

	/**
	 * @return the includeWorkflowInstanceBody
	 */
	public boolean isIncludeWorkflowInstanceBody()
	{
		return includeWorkflowInstanceBody;
	}

	/**
	 * @param includeWorkflowInstanceBody
	 *            the includeWorkflowInstanceBody to set
	 */
	public void setIncludeWorkflowInstanceBody(boolean includeWorkflowInstanceBody)
	{
		this.includeWorkflowInstanceBody = includeWorkflowInstanceBody;
	}

	/**
	 * @return the useGuid
	 */
	public boolean isUseGuid()
	{
		return useGuid;
	}

	/**
	 * @param useGuid
	 *            the useGuid to set
	 */
	public void setUseGuid(boolean useGuid)
	{
		this.useGuid = useGuid;
	}

	/**
	 * @return the useLabelProtocolURI
	 */
	public boolean isUseLabelProtocolURI()
	{
		return useLabelProtocolURI;
	}

	/**
	 * @param useLabelProtocolURI
	 *            the useLabelProtocolURI to set
	 */
	public void setUseLabelProtocolURI(boolean useLabelProtocolURI)
	{
		this.useLabelProtocolURI = useLabelProtocolURI;
	}

	/**
	 * @return the includeStorageResources
	 */
	public boolean isIncludeStorageResources()
	{
		return includeStorageResources;
	}

	/**
	 * @param includeStorageResources
	 *            the includeStorageResources to set
	 */
	public void setIncludeStorageResources(boolean includeStorageResources)
	{
		this.includeStorageResources = includeStorageResources;
	}

	/**
	 * @return the stopExecutionOnCriticalError
	 */
	public static boolean isStopExecutionOnCriticalError()
	{
		return stopExecutionOnCriticalError;
	}

	/**
	 * @param stopExecutionOnCriticalError
	 *            the stopExecutionOnCriticalError to set
	 */
	public void setStopExecutionOnCriticalError(boolean stopExecutionOnCriticalError)
	{
		// Writes the static field, so the change applies to every instance and to the static
		// importers.
		TransformerHelper.stopExecutionOnCriticalError = stopExecutionOnCriticalError;
	}

}
