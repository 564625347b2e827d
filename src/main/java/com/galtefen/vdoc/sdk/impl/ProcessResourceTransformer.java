package com.galtefen.vdoc.sdk.impl;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.vdoc.core.exceptions.UnsupportedMethodException;
import com.galtefen.vdoc.core.helpers.TransformerHelper;
import com.galtefen.vdoc.core.helpers.transformer.InternalResourceTransformer;
import com.galtefen.vdoc.core.helpers.transformer.ProcessTransformerImportContext;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.impl.base.BaseTransformer;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IOperator;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdoc.sdk.utils.DateUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.activity.domain.Event;
import com.galtefen.vdp.resource.classes.ResourceProtocolURICache;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.XMLUtil;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Cette classe met à disposition des méthodes permettant d'exporter ou d'importer l'ensemble des données d'une
 * instance de processus au format XML.
 */
public class ProcessResourceTransformer extends BaseTransformer implements ITransformer, InternalResourceTransformer {

	private static final long serialVersionUID = 5756856587540811672L;

	/**
	 * Le prefix utilis&eacute; pour les namespaces XML.
	 */
	public static final String prefix = "";

	/**
	 * Le module annuaire.
	 */
	protected IDirectoryModule directoryModule;

	/**
	 * Le module bibliothèque.
	 */
	protected ILibraryModule libraryModule;

	/**
	 * Indique si les libellés doivent être exportés ou non.
	 */
	protected boolean includeLabels = true;

	protected TransformerHelper transformerHelper = new TransformerHelper();

	protected ResourceProtocolURICache protocolURICache = null;

	/**
	 * Création d'un objet de transformation.
	 * @param module Module parent.
	 */
	protected ProcessResourceTransformer(final IModule module) {
		super(module);
		transformerHelper.setUseLabelProtocolURI(true);
	}

	public void importHistory(final IResource childResource, final Element fieldElement) throws WorkflowModuleException {
		final ProcessWorkflowModule workflowModule = (ProcessWorkflowModule) childResource.getModule();
		final ProcessResourceHistory resourceHistory = (ProcessResourceHistory) childResource.getHistory();

		final List historyEntries = XMLUtil.selectNodes(fieldElement, "history/*");
		Iterator iterHistoryEntry = historyEntries.iterator();

		while (iterHistoryEntry.hasNext()) {
			final Element historyEntryElement = (Element) iterHistoryEntry.next();

			String type = historyEntryElement.getAttribute("customized");
			String taskName = historyEntryElement.getAttribute("name");
			if ("true".equals(type)) {
				final Event event = new Event();

				event.setName(taskName);
				event.setLabel(historyEntryElement.getAttribute("label"));
				event.setSource(historyEntryElement.getAttribute("source"));
				event.setDate(extractNotNullDate(historyEntryElement.getAttribute("date")));
				event.setDoneBy(historyEntryElement.getAttribute("doneBy"));
				event.setDescription(historyEntryElement.getAttribute("description"));
				String fulfiller = historyEntryElement.getAttribute("fulfiller");
				if (StringUtils.isEmpty(fulfiller)) {
					if (workflowModule.getLoggedOnUser() != null) {
						final IUser currentUser = workflowModule.getLoggedOnUser();
						if (currentUser != null)
							fulfiller = currentUser.getLogin();
					}
					if (StringUtils.isEmpty(fulfiller)) {
						fulfiller = "sysadmin";
					}
				}
				event.setUser(workflowModule.getUserByLogin(fulfiller));
				String addresseeLogin = historyEntryElement.getAttribute("addressee");
				if (StringUtils.isEmpty(addresseeLogin)) {
					addresseeLogin = historyEntryElement.getAttribute("addresse");
				}
				event.setAddressee(workflowModule.getUserByLogin(addresseeLogin));

				childResource.getHistory().addEvent(event);
			} else {
				String fulfiller = historyEntryElement.getAttribute("fulfiller");
				if (StringUtils.isEmpty(fulfiller)) {
					if (workflowModule.getLoggedOnUser() != null) {
						final IUser currentUser = workflowModule.getLoggedOnUser();
						if (currentUser != null)
							fulfiller = currentUser.getLogin();
					}
					if (StringUtils.isEmpty(fulfiller)) {
						fulfiller = "sysadmin";
					}
				}

				final IContext localContext = workflowModule.getContextByLogin(fulfiller);
				String addresseeLogin = historyEntryElement.getAttribute("addressee");
				if (StringUtils.isEmpty(addresseeLogin)) {
					addresseeLogin = historyEntryElement.getAttribute("addresse");
				}

				if (childResource instanceof IWorkflowInstance) {
					ITaskInstance taskInstance = null;

					Collection<? extends ITaskInstance> taskInstances = workflowModule.getStartedTaskInstances(localContext, (IWorkflowInstance) childResource);
					if (taskInstances.size() > 1) {
						for (ITaskInstance item : taskInstances) {
							try {
								final Collection<? extends IAction> actions = item.getTask().getActions();
								for (IAction itemAction : actions) {
									if (taskName.equals(itemAction.getName())) {
										taskInstance = item;
										break;
									}
								}
								if (taskInstance != null) {
									break;
								}
							} catch (Exception e) {
							}
						}

					} else if (taskInstances.size() == 1) {
						taskInstance = taskInstances.iterator().next();
					}

					if (taskInstance != null) {
						if (StringUtils.isNotEmpty(taskName)) {
							final IAction action = taskInstance.getTask().getAction(historyEntryElement.getAttribute("name"));

							if (action != null) {
								if (StringUtils.isEmpty(addresseeLogin)) {
									workflowModule.end(localContext, taskInstance, action, historyEntryElement.getAttribute("description"));
								} else {
									addAddresseeAndFullfillerToOperators(workflowModule, fulfiller, addresseeLogin, taskInstance);
									workflowModule.end(localContext, workflowModule.getUserByLogin(addresseeLogin), taskInstance, action, historyEntryElement
											.getAttribute("description"));
								}
								workflowModule.getUserByLogin(addresseeLogin);
								taskInstance.setEndedDate(extractNotNullDate(historyEntryElement.getAttribute("date")));
							}
						} else if (!"history-snapshot".equals(historyEntryElement.getTagName())) {
							workflowModule.abort(localContext, (IWorkflowInstance) childResource, historyEntryElement.getAttribute("description"));
						}

					}
				}
			}
		}
	}

	private void addAddresseeAndFullfillerToOperators(final ProcessWorkflowModule workflowModule, final String fulfiller, final String addresseeLogin,
			final ITaskInstance taskInstance) throws WorkflowModuleException {
		final IOperator addresseeOperator = workflowModule.getOperatorByLogin(addresseeLogin);
		final IOperator fullfillerOperator = workflowModule.getOperatorByLogin(fulfiller);
		Collection<? extends IOperator> taskOperators = taskInstance.getOperators();
		if (!taskOperators.contains(addresseeOperator))
			taskInstance.addOperator(addresseeOperator);

		taskOperators = taskInstance.getOperators();
		if (!taskOperators.contains(fullfillerOperator)) {
			taskInstance.addOperator(fullfillerOperator);
		}
	}

	/**
	 * Transforme le document XML vers une nouvelle instance (instance de processus ou ressource de stockage).
	 * @param inputStream Le flux d'entrée. Il doit contenir les données à importer dans le format XML attendu.
	 * @param resourceFolder Le dossier où créer les fichiers attachés (si ceux ci existent). Si null, alors aucun
	 *            attachment n'est cr&eacute;&eacute;.
	 * @return l'objet IResource qui a &eacute;t&eacute; cr&eacute;&eacute;.
	 * @throws IOException Si une erreur survient lors de l'acc&egrave;s au document ou de sa transformation.
	 */
	public IResource xmlToResource(final InputStream inputStream, final File resourceFolder) throws IOException {
		final Document document = DomReader.stdRead(inputStream);
		String resourceDefinitionProtocolUri = XMLUtil.getAttribute(document, "resource/header/resource-definition/@protocol-uri");
		String resourceDefinitionName = XMLUtil.getAttribute(document, "resource/header/resource-definition/@name");
		if (StringUtils.isEmpty(resourceDefinitionName)) {
			return null;
		}
		String creatorLogin = XMLUtil.getAttribute(document, "resource/header/@creator");
		if (StringUtils.isEmpty(creatorLogin)) {
			if (((ProcessWorkflowModule) module).getLoggedOnUser() != null) {
				final IUser currentUser = ((ProcessWorkflowModule) module).getLoggedOnUser();
				if (currentUser != null)
					creatorLogin = currentUser.getLogin();
			}
			if (StringUtils.isEmpty(creatorLogin)) {
				creatorLogin = "sysadmin";
			}
		}

		String reference = XMLUtil.getAttribute(document, "resource/header/@reference");
		if (StringUtils.isEmpty(reference)) {
			reference = null;
		}

		final String elementClassName = XMLUtil.getAttribute(document, "resource/@class");
		final IWorkflowModule workflowModule = (IWorkflowModule) getModule();

		try {
			final IContext context = workflowModule.getContextByLogin(creatorLogin);
			workflowModule.beginTransaction(this);

			IResource resource = null;
			if (StringUtils.isEmpty(elementClassName) || IWorkflowInstance.class.getName().equals(elementClassName)) {
				IWorkflow workflow;

				if (StringUtils.isNotEmpty(resourceDefinitionProtocolUri)) {
					ResourceDefinition rd = (ResourceDefinition) workflowModule.getElementByProtocolURI(resourceDefinitionProtocolUri);
					workflow = (IWorkflow) VDPServices.getWorkflowService().getWorkflowByResourceDefinition(context, rd);
					if (!workflowModule.getSecurityController((ISecuritySupport) workflow).checkPermission(context.getUser(), 10)) {
						workflow = null;
					}
				} else {
					workflow = workflowModule.getWorkflow(context, resourceDefinitionName);
				}
				resource = workflowModule.createWorkflowInstance(context, workflow, reference);
			} else if (IStorageResource.class.getName().equals(elementClassName) || IResource.class.getName().equals(elementClassName)) {
				String catalogProtocolUri = XMLUtil.getAttribute(document, "resource/header/catalog/@protocol-uri");
				String catalogName = XMLUtil.getAttribute(document, "resource/header/catalog/@name");
				if (StringUtils.isEmpty(catalogName)) {
					workflowModule.rollbackTransaction(this);
					return null;
				}
				String catalogType = XMLUtil.getAttribute(document, "resource/header/catalog/@type");
				if (StringUtils.isEmpty(catalogType)) {
					workflowModule.rollbackTransaction(this);
					return null;
				}

				ICatalog catalog;

				if (StringUtils.isNotEmpty(catalogProtocolUri)) {
					catalog = (ICatalog) workflowModule.getElementByProtocolURI(catalogProtocolUri);
					if (!workflowModule.getSecurityController(catalog).checkPermission(context.getUser(), 10)) {
						catalog = null;
					}
				} else {
					catalog = workflowModule.getCatalog(context, catalogName, Integer.parseInt(catalogType));
				}

				final IResourceDefinition resourceDefinition = workflowModule.getResourceDefinition(context, catalog, resourceDefinitionName);
				IStorageResource storageResource = workflowModule.createStorageResource(context, resourceDefinition, reference);
				resource = storageResource;
			}

			if (resource == null) {
				workflowModule.rollbackTransaction(this);
				return null;
			}

			resource.setCreatedDate(extractNotNullDate(XMLUtil.getAttribute(document, "resource/header/@created-date")));
			resource.setModifiedDate(extractNotNullDate(XMLUtil.getAttribute(document, "resource/header/@modified-date")));
			ProcessTransformerImportContext importContext = null;
			if (resource instanceof ProcessResource) {
				importContext = new ProcessTransformerImportContext((Resource) ((ProcessResource) resource).getDocument().getResource());
			} else if (resource instanceof WorkflowInstance) {
				importContext = new ProcessTransformerImportContext((Resource) ((WorkflowInstance) resource).getResource());
				importContext.setParentWorkflowInstance((IWorkflowInstance) resource);
			} else {
				importContext = new ProcessTransformerImportContext((Resource) resource);
			}
			importContext.setCache(protocolURICache);

			final List fields = XMLUtil.selectNodes(document, "resource/body/*");
			final Iterator iterField = fields.iterator();
			while (iterField.hasNext()) {
				final Element fieldElement = (Element) iterField.next();
				final Object value = transformerHelper.importFromXML(importContext, fieldElement, resourceFolder);
				if (value != null) {
					resource.setValue(fieldElement.getAttribute("name"), value);
				}
			}

			resource.save();

			importHistory(resource, XMLUtil.selectSingleElement(document, "resource"));
			workflowModule.commitTransaction(this);

			return resource;

		} catch (Throwable t) {
			workflowModule.rollbackTransaction(this);
			throw new IOException(t.getLocalizedMessage(), t);
		}
	}

	private static Date extractNotNullDate(final String dateTimeTZ) {
		Date date = new Date();
		if (StringUtils.isNotEmpty(dateTimeTZ)) {
			date = parseDate(dateTimeTZ);
		}
		return date;
	}

	/**
	 * Transforme le document XML vers une nouvelle instance, sans fichiers attach&eacute;s.
	 * @param inputStream Le flux d'entr&eacute;e. Il doit contenir les donn&eacute;es &agrave; importer dans le format
	 *            XML attendu.
	 * @return l'objet IResource qui a &eacute;t&eacute; cr&eacute;&eacute;.
	 * @throws IOException Si une erreur survient lors de l'acc&egrave;s au document ou de sa transformation.
	 */
	@Override
	public IResource xmlToResource(final InputStream inputStream) throws IOException {
		return xmlToResource(inputStream, null);
	}

	/**
	 * Transforme le document XML vers une instance existante.
	 * @param resource L'instance existante &agrave; mettre &agrave; jour.
	 * @param inputStream Le flux d'entr&eacute;e. Il doit contenir les donn&eacute;es &agrave; importer dans le format
	 *            XML attendu.
	 * @return l'objet IResource qui a &eacute;t&eacute; mis &agrave; jour.
	 * @throws IOException Si une erreur survient lors de l'acc&egrave;s au document ou de sa transformation.
	 */
	@Override
	public IResource xmlToResource(final IResource resource, final InputStream inputStream) throws IOException {
		if (resource == null) {
			return null;
		}

		final Document document = DomReader.stdRead(inputStream);
		final IWorkflowModule workflowModule = (IWorkflowModule) getModule();

		try {
			ProcessTransformerImportContext importContext = null;
			if (resource instanceof ProcessResource) {
				importContext = new ProcessTransformerImportContext((Resource) ((ProcessResource) resource).getDocument().getResource());
			} else if (resource instanceof WorkflowInstance) {
				importContext = new ProcessTransformerImportContext((Resource) ((WorkflowInstance) resource).getResource());
			} else {
				importContext = new ProcessTransformerImportContext((Resource) resource);
			}
			importContext.setCache(protocolURICache);
			workflowModule.beginTransaction(this);

			final List fields = XMLUtil.selectNodes(document, "resource/body/*");
			final Iterator iterField = fields.iterator();
			while (iterField.hasNext()) {
				final Element fieldElement = (Element) iterField.next();
				final Object value = transformerHelper.importFromXML(importContext, fieldElement, null);
				if (value != null) {
					resource.setValue(fieldElement.getAttribute("name"), value);
				}
			}
			resource.save();

			importHistory(resource, XMLUtil.selectSingleElement(document, "resource"));
			workflowModule.commitTransaction(this);
			String elementClassName = XMLUtils.getAttribute(document, "resource/@class");
			if (StringUtils.isEmpty(elementClassName)) {
				return workflowModule.getWorkflowInstance(resource.getId());
			} else if (IWorkflowInstance.class.getName().equals(elementClassName)) {
				return workflowModule.getWorkflowInstance(resource.getId());
			} else if (IStorageResource.class.getName().equals(elementClassName)) {
				return workflowModule.getResource(resource.getId());
			} else if (IResource.class.getName().equals(elementClassName)) {
				return workflowModule.getResource(resource.getId());
			} else {
				return null;
			}
		} catch (Throwable t) {
			workflowModule.rollbackTransaction(this);
			throw new IOException(t.getLocalizedMessage());
		}

	}

	protected String getResourceInterface(IResource resource) {
		if (resource instanceof IWorkflowInstance) {
			return IWorkflowInstance.class.getName();
		} else if (resource instanceof IStorageResource) {
			return IStorageResource.class.getName();
		} else if (resource instanceof IResource) {
			return IResource.class.getName();
		} else {
			return null;
		}
	}

	/**
	 * Exporte les données d'une instance de processus au format XML.
	 * @param outputStream Le flux de sortie. Il contient les données exportées dans le format XML spécifique.
	 * @param attachmentsFolder Le dossier dans lequel enregistrer les fichiers attachés (si ceux ci existent). Si null,
	 *            alors aucun attachement n'est generé.
	 * @param includeAttachmentsContent Indique si le contenu des fichiers attachés (PRINCIPAL, LINKED et ANNEXE)
	 *            doit être inclus ou non dans le flux de sortie.
	 * @throws IOException Si une erreur survient lors de l'export.
	 */
	public void resourceToXML(final IResource resource, final OutputStream outputStream,
			final File attachmentsFolder, final boolean includeAttachmentsContent) throws IOException {
		resourceToXML(resource, outputStream, attachmentsFolder, includeAttachmentsContent, true);
	}

	/**
	 * Exporte les donn&eacute;es d'une instance de processus au format XML.
	 * @param resource l'objet IResource &agrave; exporter.
	 * @param outputStream Le flux de sortie. Il contient les donn&eacute;es export&eacute;es dans le format XML
	 *            sp&eacute;cifique.
	 * @param includeAttachmentsContent Indique si le contenu des fichiers attach&eacute;s (PRINCIPAL, LINKED et
	 *            ANNEXE) doit &ecirc;tre inclus ou non dans le flux de sortie.
	 * @param includeWorkflowInstanceBody Indique si le corps du WorkflowInstance demandé doit être inclus dans le flux de sortie.
	 * @throws IOException Si une erreur survient lors de l'export.
	 */
	public void resourceToXML(final IResource resource, final OutputStream outputStream, boolean includeAttachmentsContent, boolean includeWorkflowInstanceBody)
			throws IOException {
		resourceToXML(resource, outputStream, null, includeAttachmentsContent, includeWorkflowInstanceBody);
	}

	/**
	 * Exporte les données d'une instance de processus au format XML.
	 * @param resource l'objet IResource à exporter.
	 * @param outputStream Le flux de sortie. Il contient les données exportées dans le format XML spécifique.
	 * @param attachmentsFolder Le dossier dans lequel enregistrer les fichiers attachés (si ceux ci existent). Si null,
	 *            alors aucun attachement n'est generé.
	 * @param includeAttachmentsContent Indique si le contenu des fichiers attachés (PRINCIPAL, LINKED et
	 *            ANNEXE) doit être inclus ou non dans le flux de sortie.
	 * @param includeWorkflowInstanceBody Indique si le corps du WorkflowInstance demandé doit être inclus dans le flux de sortie.
	 * @throws IOException Si une erreur survient lors de l'export.
	 */
	public void resourceToXML(final IResource resource, final OutputStream outputStream, final File attachmentsFolder, final boolean includeAttachmentsContent,
			boolean includeWorkflowInstanceBody) throws IOException {
		directoryModule = (IDirectoryModule) ModulesFactory.getDirectoryModule();
		libraryModule = (ILibraryModule) ModulesFactory.getLibraryModule();

		transformerHelper.setOutputAttachmentsFolder(attachmentsFolder);
		transformerHelper.setIncludeAttachmentsContent(includeAttachmentsContent);

		Map<String, String> labels = new HashMap<String, String>();
		if (includeLabels) {
			for (IProperty prop : (Collection<IProperty>) resource.getDefinition().getProperties()) {
				labels.put(prop.getName(), prop.getLabel());
				if (prop.getDefinition() != null) {
					for (IProperty tableProp : (Collection<IProperty>) prop.getDefinition().getProperties()) {
						labels.put(tableProp.getName(), tableProp.getLabel());
					}
				}
			}
		}
		transformerHelper.setLabels(labels);

		final Document document = DomHelper.newDocument();
		final Element xmlResource = DomHelper.addElement(document, "resource");
		xmlResource.setAttribute("xmlns:d1", "http://www.galtefen.com/process");
		xmlResource.setAttribute("class", getResourceInterface(resource));
		final Element xmlHeader = DomHelper.addElement(xmlResource, "header");
		final Element xmlHistory = DomHelper.addElement(xmlResource, "history");
		final Element xmlBody = DomHelper.addElement(xmlResource, "body");

		try {
			buildXMLHeader(xmlHeader, resource);
			buildXMLHistory(xmlHistory, resource);
			buildXMLBody(xmlBody, resource, new HashMap(), includeWorkflowInstanceBody);
		} catch (Exception e) {
			final Navigator navigator = Navigator.getNavigator();
			if (navigator == null) {
				throw new UnsupportedMethodException(e);
			}
			navigator.processErrors(e, true);
		} finally {
			transformerHelper.setOutputAttachmentsFolder(null);
			ModulesFactory.releaseModule(directoryModule);
			ModulesFactory.releaseModule(libraryModule);
		}

		DomWriter.stdWrite(document, outputStream, true);
	}

	/**
	 * Exporte les données d'une instance de processus au format XML.
	 * @param outputStream Le flux de sortie. Il contient les données exportées dans le format XML spécifique.
	 * @param attachmentsFolder Le dossier dans lequel enregistrer les fichiers attachés (si ceux ci existent). Si null,
	 *            alors aucun attachement n'est generé.
	 * @throws IOException Si une erreur survient lors de l'export.
	 */
	public void resourceToXML(final IResource resource, final OutputStream outputStream, final File attachmentsFolder) throws IOException {
		resourceToXML(resource, outputStream, attachmentsFolder, transformerHelper.isIncludeAttachmentsContent());
	}

	/**
	 * Exporte les donn&eacute;es d'une instance de processus au format XML.
	 * @param outputStream Le flux de sortie. Il contient les donn&eacute;es export&eacute;es dans le format XML
	 *            sp&eacute;cifique.
	 * @throws IOException Si une erreur survient lors de l'export.
	 */
	@Override
	public void resourceToXML(final IResource resource, final OutputStream outputStream) throws IOException {
		resourceToXML(resource, outputStream, null, transformerHelper.isIncludeAttachmentsContent());
	}

	public void buildXMLHeader(final Element parent, final IResource resource) throws Exception {
		parent.setAttribute("id", resource.getId().toString());
		parent.setAttribute("protocol-uri", resource.getProtocolURI(true));
		parent.setAttribute("reference", resource.getName());

		if (resource.getCreatedBy() != null)
			parent.setAttribute("creator", resource.getCreatedBy().getLogin());
		parent.setAttribute("created-date", dateToString(resource.getCreatedDate()));
		parent.setAttribute("modified-date", dateToString(resource.getModifiedDate()));

		final IResourceDefinition resourceDefinition = resource.getDefinition();
		final Element xmlResourceDefinition = DomHelper.addElement(parent, "resource-definition");
		xmlResourceDefinition.setAttribute("id", resourceDefinition.getId().toString());
		xmlResourceDefinition.setAttribute("protocol-uri", resourceDefinition.getProtocolURI(true));
		xmlResourceDefinition.setAttribute("name", resourceDefinition.getName());

		final ICatalog catalog = ((IWorkflowModule) resourceDefinition.getModule()).getCatalog(resourceDefinition);
		Element xmlCatalog = DomHelper.addElement(parent, "catalog");
		xmlCatalog.setAttribute("id", catalog.getId().toString());
		xmlCatalog.setAttribute("protocol-uri", catalog.getProtocolURI(true));
		xmlCatalog.setAttribute("name", catalog.getName());
		xmlCatalog.setAttribute("type", String.valueOf(catalog.getType()));
	}

	public void buildXMLHistory(final Element parent, final IResource resource) {
		if (resource.getHistory() == null) {
			return;
		}

		Collection events = resource.getHistory().getEvents();
		Iterator iterEvent = events.iterator();
		while (iterEvent.hasNext()) {
			final IResourceHistory.IEvent event = (IResourceHistory.IEvent) iterEvent.next();
			historyEntryToXML(parent, event);
		}

		Collection snapshots = resource.getHistory().getSnapshots();
		Iterator iteratorSnapshot = snapshots.iterator();
		while (iteratorSnapshot.hasNext()) {
			final IResourceHistory.ISnapshot snapshot = (IResourceHistory.ISnapshot) iteratorSnapshot.next();
			historySnapshotToXML(parent, snapshot);
		}
	}

	private void historyEntryToXML(final Element parent, final IResourceHistory.IEvent event) {
		Element xmlNode = DomHelper.addElement(parent, "history-entry");
		xmlNode.setAttribute("customized", event.isCustomized() ? "true" : "false");
		xmlNode.setAttribute("name", event.getName());
		xmlNode.setAttribute("label", event.getLabel(((CoreModule) module).getLanguage()));
		xmlNode.setAttribute("source", event.getSource());
		xmlNode.setAttribute("date", dateToString(event.getDate()));
		xmlNode.setAttribute("doneBy", event.getDoneBy());
		xmlNode.setAttribute("description", event.getDescription());
		xmlNode.setAttribute("fulfiller", event.getFulfiller().getLogin());
		xmlNode.setAttribute("addressee", event.getAddresse().getLogin());
	}

	private void historySnapshotToXML(final Element parent, final IResourceHistory.ISnapshot snapshot) {
		Element xmlNode = DomHelper.addElement(parent, "history-snapshot");
		xmlNode.setAttribute("number", String.valueOf(snapshot.getNumber()));
		xmlNode.setAttribute("date", dateToString(snapshot.getDate()));
		xmlNode.setAttribute("doneBy", snapshot.getUserFullname());
		xmlNode.setAttribute("description", snapshot.getDescription());
		xmlNode.setAttribute("fulfiller", snapshot.getFulfiller().getLogin());
		xmlNode.setAttribute("addressee", snapshot.getFulfiller().getLogin());
	}

	public void buildXMLBody(final Element parent, final IResource resource, final Collection columns) throws Exception {
		final Iterator iterator = columns.iterator();
		while (iterator.hasNext()) {
			final Element columnElement = (Element) iterator.next();
			String propertyName = columnElement.getAttribute("name");
			Object value = resource.getValue(propertyName);
			transformerHelper.objectToXML(parent, propertyName, value);
		}
	}

	public void buildXMLBody(final Element parent, final IResource resource, final Map<String, String> labels) throws Exception {
		buildXMLBody(parent, resource, labels, true);
	}

	public void buildXMLBody(final Element parent, final IResource resource, final Map<String, String> labels, boolean includeWorkflowInstanceBody)
			throws Exception {
		final Collection properties = resource.getDefinition().getProperties();
		transformerHelper.setIncludeWorkflowInstanceBody(includeWorkflowInstanceBody);

		final Iterator iterProperty = properties.iterator();
		while (iterProperty.hasNext()) {
			final IProperty property = (IProperty) iterProperty.next();
			final Object value = resource.getValue(property.getName());

			if (!labels.isEmpty())
				transformerHelper.setLabels(labels);

			transformerHelper.objectToXML(parent, property.getName(), value);
		}
	}

	protected static String dateToString(final Date date) {
		return DateUtils.dateToString(date);
	}

	protected static Date parseDate(final String dateAsString) {
		return DateUtils.parseDate(dateAsString);
	}

	protected String notNull(final String data) {

		if (data == null)
			return "";
		return data;

	}

	/**
	 * Retourne le module Annuaire.
	 */
	protected IDirectoryModule getDirectoryModule() {
		return directoryModule;
	}

	@Override
	public void resourceToXML(final IResource resource, final Collection columns, final OutputStream outputStream) throws IOException {
		directoryModule = (IDirectoryModule) ModulesFactory.getDirectoryModule();
		libraryModule = (ILibraryModule) ModulesFactory.getLibraryModule();

		Map<String, String> labels = new HashMap<String, String>();
		if (includeLabels) {
			for (IProperty prop : (Collection<IProperty>) resource.getDefinition().getProperties()) {
				labels.put(prop.getName(), prop.getLabel());
				if (prop.getDefinition() != null) {
					for (IProperty tableProp : (Collection<IProperty>) prop.getDefinition().getProperties()) {
						labels.put(tableProp.getName(), tableProp.getLabel());
					}
				}
			}
		}
		transformerHelper.setLabels(labels);

		final Document document = DomHelper.newDocument();
		final Element xmlResource = DomHelper.addElement(document, "resource");
		xmlResource.setAttribute("xmlns:d1", "http://www.galtefen.com/process");
		xmlResource.setAttribute("class", getResourceInterface(resource));
		final Element xmlHeader = DomHelper.addElement(xmlResource, "header");
		final Element xmlBody = DomHelper.addElement(xmlResource, "body");
		try {
			buildXMLHeader(xmlHeader, resource);
			buildXMLBody(xmlBody, resource, columns);
		} catch (Exception e) {
			final Navigator navigator = Navigator.getNavigator();
			if (navigator == null) {
				throw new UnsupportedMethodException(e);
			}
			navigator.processErrors(e, true);
		} finally {
			transformerHelper.setOutputAttachmentsFolder(null);
			ModulesFactory.releaseModule(directoryModule);
			ModulesFactory.releaseModule(libraryModule);
		}
		DomWriter.stdWrite(document, outputStream, true);
	}

	/**
	 * Définit si le contenu des fichiers attachés (PRINCIPAL, LINKED et ANNEXE) doit être ou non exporté.
	 * @param includeAttachmentsContent true Si le contenu des fichiers attachés doit être exporté, sinon false.
	 */
	@Override
	public void setIncludeAttachmentsContent(final boolean includeAttachmentsContent) {
		transformerHelper.setIncludeAttachmentsContent(includeAttachmentsContent);
	}

	/**
	 * Définit si les libellés doivent être ou non exportés.
	 * @param includeLabels true Si les libellés doivent être exportés, sinon false.
	 */
	@Override
	public void setIncludeLabels(final boolean includeLabels) {
		this.includeLabels = includeLabels;
	}

	/**
	 * Définit si les ressources liées doivent être ou non exportées.
	 * @param includeLinkedResources true Si les ressources liées doivent être exportées, sinon false.
	 */
	@Override
	public void setIncludeLinkedResources(final boolean includeLinkedResources) {
		transformerHelper.setIncludeLinkedResources(includeLinkedResources);
	}

	/**
	 * Définit si les instances de processus liées doivent être ou non exportées.
	 * @param includeLinkedWorkflowInstances true Si les instances de processus liées doivent être exportées, sinon
	 *            false.
	 */
	@Override
	public void setIncludeLinkedWorkflowInstances(final boolean includeLinkedWorkflowInstances) {
		transformerHelper.setIncludeLinkedWorkflowInstances(includeLinkedWorkflowInstances);
	}

	public ResourceProtocolURICache getProtocolURICache() {
		return protocolURICache;
	}

	public void setProtocolURICache(ResourceProtocolURICache protocolURICache) {
		this.protocolURICache = protocolURICache;
	}

	/**
	 * Indique s'il faut utiliser les GUID des ressources ou les labels de ces derniers pour l'échange XML.
	 * @param generateGuid true si les GUID sont utilisés, false si les labels sont utilisés.
	 */
	@Override
	public void useGuid(boolean generateGuid) {
		transformerHelper.setUseGuid(generateGuid);
	}

	@Override
	public void setIncludeStorageResources(boolean includeStorageResources) {
		transformerHelper.setIncludeStorageResources(includeStorageResources);
	}

	@Override
	public void setStopExecutionOnCriticalError(boolean stopExecutionOnCriticalError) {
		transformerHelper.setStopExecutionOnCriticalError(stopExecutionOnCriticalError);
	}
}
