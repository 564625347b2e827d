package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.ICatalogViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IResourceViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.ISearchViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstanceTransformer;
import com.galtefen.vdoc.sdk.interfaces.ITaskViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainerViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowViewTransformer;
import com.galtefen.vdoc.sdk.supports.ISecurityController;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import java.util.Collection;

public interface IWorkflowModule extends IBaseWorkflowModule {

	public ITaskViewTransformer getTaskViewTransformer();

	public IResourceViewTransformer getResourceViewTransformer();

	public IWorkflowViewTransformer getWorkflowViewTransformer();

	public IWorkflowContainerViewTransformer getWorkflowContainerViewTransformer();

	public ICatalogViewTransformer getCatalogViewTransformer();

	public ISearchViewTransformer getSearchViewTransformer();

	public ITaskInstanceTransformer getTaskInstanceTransformer();

	public IWorkflowInstance getWorkflowInstance(String id) throws WorkflowModuleException;

	public IWorkflowInstance getWorkflowInstance(IStorageKey id);

	public IResource getResource(String id);

	public IResource getResource(IStorageKey id);

	public ITaskInstance getTaskInstance(String id);

	public IWorkflow getWorkflow(IContext context, String name) throws WorkflowModuleException;

	public Collection<IWorkflowInstance> getWorkflowInstances(IContext context, IWorkflow workflow, String reference) throws WorkflowModuleException;

	public ICatalog getCatalog(IResourceDefinition resourceDefinition);

	public ICatalog getCatalog(IContext context, String name, int type) throws WorkflowModuleException;

	public ICatalog getCatalog(IContext context, String name, Project project) throws WorkflowModuleException;

	/** the processes of the catalog */
	public Collection<? extends IWorkflowContainer> getWorkflowContainers(IContext context, ICatalog catalog) throws WorkflowModuleException;

	/** the versions of the process */
	public Collection<? extends IWorkflow> getWorkflows(IContext context, IWorkflowContainer workflowContainer) throws WorkflowModuleException;

	public IResourceDefinition getResourceDefinition(IContext context, ICatalog catalog, String name) throws WorkflowModuleException;

	public ISecurityController getSecurityController(ISecuritySupport element);

	/** the controller of the screen the instance (or row) is open in */
	public IResourceController getController(IWorkflowInstance workflowInstance);

	public IResourceController getController(ILinkedResource linkedResource);

	public IAction getAction(IStorageKey id) throws WorkflowModuleException;

	public IUser getUser(IStorageKey id) throws WorkflowModuleException;

	/** the rows of the table property */
	public Collection<? extends ILinkedResource> getLinkedResources(IWorkflowInstance workflowInstance, String propertyName) throws WorkflowModuleException;

	/** the files of the attachment property */
	public Collection<? extends IAttachment> getAttachments(IWorkflowInstance workflowInstance, String propertyName) throws WorkflowModuleException;

	public void addAttachment(ILinkedResource linkedResource, String propertyName, IAttachment attachment) throws WorkflowModuleException;
}
