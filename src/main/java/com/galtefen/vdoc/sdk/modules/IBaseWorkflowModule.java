package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;

public interface IBaseWorkflowModule extends IModule {

	public ITransformer getTransformer();

	public IWorkflowInstance createWorkflowInstance(IContext context, IWorkflow workflow, String reference) throws ModuleException;

	public IStorageResource createStorageResource(IContext context, IResourceDefinition resourceDefinition, String reference) throws ModuleException;

	public ILinkedResource createLinkedResource(IResource parent, String propertyName) throws ModuleException;

	public IDynamicLocalizationsWrapper createDynamicLocalizationsWrapper(IContext context, ICatalog catalog) throws ModuleException;

	public void setDynamicLocalizationsWrapperMessageForLanguage(IContext context, IDynamicLocalizationsWrapper wrapper, ICatalog catalog, String language, String message)
			throws ModuleException;
}
