// Stand-in for the SDK's workflow module: the process engine's catalogs, workflows, instances and tasks
// behind IWorkflowModule, with the XML transformers of 005
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.core.interfaces.InternalProcessModule;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.ICatalogViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IOperator;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IResourceViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.ISearchViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstanceTransformer;
import com.galtefen.vdoc.sdk.interfaces.ITaskViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainerViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowViewTransformer;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdoc.sdk.supports.ISecurityController;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.localization.domain.DynamicLocalizationsWrapper;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.managers.WorkflowManagerLocal;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class ProcessWorkflowModule extends CoreModule implements IWorkflowModule, InternalProcessModule {

	private static final long serialVersionUID = 1L;

	private static WorkflowManagerLocal manager() {
		return VDPManagers.getWorkflowManager();
	}

	public ITransformer getTransformer() {
		return new ProcessResourceTransformer(this);
	}

	public ITaskViewTransformer getTaskViewTransformer() {
		return new ProcessViewTransformer(this);
	}

	public IResourceViewTransformer getResourceViewTransformer() {
		return new ProcessViewTransformer(this);
	}

	public IWorkflowViewTransformer getWorkflowViewTransformer() {
		return new ProcessViewTransformer(this);
	}

	public IWorkflowContainerViewTransformer getWorkflowContainerViewTransformer() {
		return new ProcessViewTransformer(this);
	}

	public ICatalogViewTransformer getCatalogViewTransformer() {
		return new ProcessViewTransformer(this);
	}

	public ISearchViewTransformer getSearchViewTransformer() {
		return new ProcessViewTransformer(this);
	}

	public ITaskInstanceTransformer getTaskInstanceTransformer() {
		return new ProcessViewTransformer(this);
	}

	public IWorkflowInstance getWorkflowInstance(String id) {
		Object resource = manager().getElement("resource", id);
		return resource instanceof IWorkflowInstance ? (IWorkflowInstance) resource : null;
	}

	public IWorkflowInstance getWorkflowInstance(IStorageKey id) {
		return getWorkflowInstance(id.toString());
	}

	public IResource getResource(String id) {
		return (IResource) manager().getElement("resource", id);
	}

	public IResource getResource(IStorageKey id) {
		return getResource(id.toString());
	}

	public ITaskInstance getTaskInstance(String id) {
		return (ITaskInstance) manager().getElement("taskInstance", id);
	}

	public IWorkflow getWorkflow(IContext context, String name) {
		return manager().getWorkflowByNameOnly(name);
	}

	public Collection<IWorkflowInstance> getWorkflowInstances(IContext context, IWorkflow workflow, String reference) {
		return new ArrayList<IWorkflowInstance>(manager().getWorkflowInstances((Workflow) workflow, reference));
	}

	public ICatalog getCatalog(IResourceDefinition resourceDefinition) {
		return ((ResourceDefinition) resourceDefinition).getCatalog();
	}

	public ICatalog getCatalog(IContext context, String name, int type) {
		return manager().getCatalog(name, type);
	}

	public ICatalog getCatalog(IContext context, String name, Project project) {
		return VDPManagers.getCatalogManager().getCatalogsByProject(project).stream().filter(catalog -> catalog.getName().equals(name)).findFirst().orElse(null);
	}

	public Collection<WorkflowContainer> getWorkflowContainers(IContext context, ICatalog catalog) {
		return manager().getWorkflowContainers().stream().filter(container -> container.getCatalog().getKey().equals(((Catalog) catalog).getKey()))
				.collect(Collectors.toList());
	}

	public Collection<Workflow> getWorkflows(IContext context, IWorkflowContainer workflowContainer) {
		return manager().getWorkflows().stream().filter(workflow -> workflow.getContainer().getKey().equals(((WorkflowContainer) workflowContainer).getKey()))
				.collect(Collectors.toList());
	}

	public IResourceDefinition getResourceDefinition(IContext context, ICatalog catalog, String name) {
		return manager().getResourceDefinition((Catalog) catalog, name);
	}

	/** the platform keeps no access list on process elements: every known, non-anonymous user is granted */
	public ISecurityController getSecurityController(ISecuritySupport element) {
		return (user, permission) -> user != null && !user.isAnonymous();
	}

	public IWorkflowInstance createWorkflowInstance(IContext context, IWorkflow workflow, String reference) throws ModuleException {
		if (workflow == null) {
			throw new WorkflowModuleException("No workflow to create the instance of");
		}
		return manager().createWorkflowInstance((Workflow) workflow, context.getUser().getLogin(), reference);
	}

	public IStorageResource createStorageResource(IContext context, IResourceDefinition resourceDefinition, String reference) throws ModuleException {
		if (resourceDefinition == null) {
			throw new WorkflowModuleException("No resource definition to create the resource of");
		}
		return manager().createStorageResource((ResourceDefinition) resourceDefinition, context == null ? "sysadmin" : context.getUser().getLogin(), reference);
	}

	/** a new row of the table property of the parent */
	public ILinkedResource createLinkedResource(IResource parent, String propertyName) throws WorkflowModuleException {
		Property property = ((Resource) parent).getDefinition().getProperty(propertyName);
		if (property == null || property.getDefinition() == null) {
			throw new WorkflowModuleException("No table property " + propertyName);
		}
		Resource row = new Resource(property.getDefinition(), null, ((Resource) parent).getCreatedBy().getLogin());
		row.save();
		List<Object> rows = new ArrayList<Object>();
		if (parent.getValue(propertyName) instanceof Collection) {
			rows.addAll((Collection<?>) parent.getValue(propertyName));
		}
		rows.add(row);
		parent.setValue(propertyName, rows);
		return row;
	}

	public IDynamicLocalizationsWrapper createDynamicLocalizationsWrapper(IContext context, ICatalog catalog) throws ModuleException {
		return new DynamicLocalizationsWrapper();
	}

	public void setDynamicLocalizationsWrapperMessageForLanguage(IContext context, IDynamicLocalizationsWrapper wrapper, ICatalog catalog, String language, String message)
			throws ModuleException {
		((DynamicLocalizationsWrapper) wrapper).setLabel(language, message);
	}

	public Collection<? extends ITaskInstance> getStartedTaskInstances(IContext context, IWorkflowInstance workflowInstance) {
		return manager().getStartedTaskInstances((WorkflowInstance) workflowInstance);
	}

	public void end(IContext context, ITaskInstance taskInstance, IAction action, String comment) {
		manager().end((TaskInstance) taskInstance, (Action) action, context.getUser().getLogin(), null, comment);
	}

	public void end(IContext context, IUser addressee, ITaskInstance taskInstance, IAction action, String comment) {
		manager().end((TaskInstance) taskInstance, (Action) action, context.getUser().getLogin(), addressee == null ? null : addressee.getLogin(), comment);
	}

	public void abort(IContext context, IWorkflowInstance workflowInstance, String comment) {
		manager().abort((WorkflowInstance) workflowInstance, context.getUser().getLogin(), comment);
	}

	public IWorkflowInstance getWorkflowInstance(CoreDocument document) {
		return document.getWorkflowInstance() == null ? null : new ProcessResource(document);
	}

	public IWorkflowInstance getWorkflowInstance(CtlAbstractDocument document) {
		return getWorkflowInstance(document.getDocument());
	}

	public IResource getResource(CoreDocument document) {
		return document.getResource() == null ? null : new ProcessResource(document);
	}

	public IResourceController getController(IWorkflowInstance workflowInstance) {
		return controller(workflowInstance);
	}

	public IResourceController getController(ILinkedResource linkedResource) {
		return controller(linkedResource);
	}

	/** 004's ProcessResourceController, compiled apart from the main build (twice shipped): reached by its name */
	private IResourceController controller(IResource resource) {
		try {
			Constructor<?> constructor = Class.forName("com.galtefen.vdoc.sdk.impl.ProcessResourceController").getDeclaredConstructor(IModule.class, IResource.class);
			constructor.setAccessible(true);
			return (IResourceController) constructor.newInstance(this, resource);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public IAction getAction(IStorageKey id) {
		return (IAction) VDPManagers.getGraphManager().getTransitionInlet(id);
	}

	public IUser getUser(IStorageKey id) {
		return (IUser) manager().getElement("user", id.toString());
	}

	@SuppressWarnings("unchecked")
	public Collection<? extends ILinkedResource> getLinkedResources(IWorkflowInstance workflowInstance, String propertyName) {
		Object rows = workflowInstance.getValue(propertyName);
		return rows instanceof Collection ? (Collection<? extends ILinkedResource>) rows : new ArrayList<ILinkedResource>();
	}

	@SuppressWarnings("unchecked")
	public Collection<? extends IAttachment> getAttachments(IWorkflowInstance workflowInstance, String propertyName) {
		Object files = workflowInstance.getValue(propertyName);
		return files instanceof Collection ? (Collection<? extends IAttachment>) files : new ArrayList<IAttachment>();
	}

	public void addAttachment(ILinkedResource linkedResource, String propertyName, IAttachment attachment) {
		List<Object> files = new ArrayList<Object>();
		if (linkedResource.getValue(propertyName) instanceof Collection) {
			files.addAll((Collection<?>) linkedResource.getValue(propertyName));
		}
		files.add(attachment);
		linkedResource.setValue(propertyName, files);
	}

	public IOperator getOperatorByLogin(String login) {
		return getUserByLogin(login);
	}
}
