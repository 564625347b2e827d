// Stand-in for the SDK's process resource of an open document screen: the workflow instance as the screen's fields show it
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.ui.core.document.CoreDocument;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ProcessResource implements IWorkflowInstance, ILinkedResource {

	private final CoreDocument document;

	public ProcessResource(CoreDocument document) {
		this.document = document;
	}

	public CoreDocument getDocument() {
		return document;
	}

	private Resource resource() {
		return document.getResource();
	}

	/** the value of the document's field (read from the resource when the screen has none yet) */
	public Object getValue(String name) {
		return document.getFieldByName(name).getValue();
	}

	public void setValue(String name, Object value) {
		document.getFieldByName(name).setValue(value);
	}

	public void save() {
		document.saveToResource();
	}

	public IStorageKey getId() {
		return resource().getId();
	}

	public String getName() {
		return resource().getName();
	}

	public IModule getModule() {
		return resource().getModule();
	}

	public IResourceDefinition getDefinition() {
		return resource().getDefinition();
	}

	public IResourceHistory getHistory() {
		return resource().getHistory();
	}

	public IUser getCreatedBy() {
		return resource().getCreatedBy();
	}

	public IUser getModifiedBy() {
		return resource().getModifiedBy();
	}

	public void setModifiedBy(IUser user) {
		resource().setModifiedBy(user);
	}

	public Date getCreatedDate() {
		return resource().getCreatedDate();
	}

	public void setCreatedDate(Date date) {
		resource().setCreatedDate(date);
	}

	public Date getModifiedDate() {
		return resource().getModifiedDate();
	}

	public void setModifiedDate(Date date) {
		resource().setModifiedDate(date);
	}

	public String getProtocolURI(boolean includeLabel) {
		return resource().getProtocolURI(includeLabel);
	}

	public ITaskInstance getCurrentTaskInstance(IContext context) {
		return document.getWorkflowInstance().getCurrentTaskInstance(context);
	}

	public void addLinkedWorkflowInstance(String name, IWorkflowInstance workflowInstance) {
		document.getWorkflowInstance().addLinkedWorkflowInstance(name, workflowInstance);
	}

	public IWorkflow getWorkflow() {
		return document.getWorkflowInstance().getWorkflow();
	}

	public ICatalog getCatalog() {
		return resource().getCatalog();
	}

	public Object getNativeObject() {
		return resource();
	}

	public IWorkflowInstance getParentInstance() {
		return document.getWorkflowInstance().getParentInstance();
	}

	public Collection<? extends ILinkedResource> getLinkedResources(String propertyName) {
		return document.getWorkflowInstance().getLinkedResources(propertyName);
	}

	public Collection<? extends IOptionList.IOption> getList(String name) {
		return document.getWorkflowInstance().getList(name);
	}

	public void setList(String name, List<? extends IOptionList.IOption> options) {
		document.getWorkflowInstance().setList(name, options);
	}

	public void addLinkedResource(ILinkedResource linkedResource) {
		document.getWorkflowInstance().addLinkedResource(linkedResource);
	}
}
