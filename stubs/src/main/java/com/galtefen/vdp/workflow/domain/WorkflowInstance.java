// Stand-in for the process engine's workflow instance: the resource of a workflow, running, ended or aborted
package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.resource.domain.Resource;

import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
public class WorkflowInstance extends Resource implements IWorkflowInstance {

	public static final int RUNNING = 1;

	public static final int ENDED = 32;

	public static final int ABORTED = 128;

	@ManyToOne
	private Workflow workflow;

	private int status = RUNNING;

	/** the instance it is linked to as a child */
	@ManyToOne
	private WorkflowInstance parentInstance;

	protected WorkflowInstance() {
	}

	public WorkflowInstance(Workflow workflow, String name, String creator) {
		super(workflow.getResourceDefinition(), name, creator);
		this.workflow = workflow;
	}

	/** the options screens set on its list properties */
	@Transient
	private Map<String, List<? extends IOptionList.IOption>> lists = new HashMap<>();

	public Workflow getWorkflow() {
		return workflow;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Resource getResource() {
		return this;
	}

	public Object getNativeObject() {
		return this;
	}

	/** the started task of which the context's user is an operator, or null */
	public TaskInstance getCurrentTaskInstance(IContext context) {
		for (TaskInstance taskInstance : VDPManagers.getWorkflowManager().getStartedTaskInstances(this)) {
			if (taskInstance.getOperators().contains(context.getUser())) {
				return taskInstance;
			}
		}
		return null;
	}

	public void addLinkedWorkflowInstance(String name, IWorkflowInstance workflowInstance) {
		List<Object> linked = new ArrayList<>();
		if (getValue(name) instanceof Collection) {
			linked.addAll((Collection<?>) getValue(name));
		}
		linked.add(workflowInstance);
		setValue(name, linked);
		((WorkflowInstance) workflowInstance.getNativeObject()).parentInstance = this;
	}

	public WorkflowInstance getParentInstance() {
		return parentInstance;
	}

	@SuppressWarnings("unchecked")
	public Collection<? extends ILinkedResource> getLinkedResources(String propertyName) {
		Object rows = getValue(propertyName);
		return rows instanceof Collection ? (Collection<? extends ILinkedResource>) rows : new ArrayList<ILinkedResource>();
	}

	/** the options set, or those of the property */
	public Collection<? extends IOptionList.IOption> getList(String name) {
		if (lists.containsKey(name)) {
			return lists.get(name);
		}
		Property property = getDefinition().getProperty(name);
		return property == null ? null : property.getOptions().stream().map(key -> new Option(key, key)).collect(Collectors.toList());
	}

	public void setList(String name, List<? extends IOptionList.IOption> options) {
		lists.put(name, options);
	}

	/** the row joins the table property its definition is the rows' definition of */
	public void addLinkedResource(ILinkedResource linkedResource) {
		for (Property property : getDefinition().getProperties()) {
			if (property.getDefinition() != null && property.getDefinition().getKey().equals(((Resource) linkedResource).getDefinition().getKey())) {
				List<Object> rows = new ArrayList<>();
				if (getValue(property.getName()) instanceof Collection) {
					rows.addAll((Collection<?>) getValue(property.getName()));
				}
				if (rows.stream().noneMatch(row -> row instanceof Resource && ((Resource) row).getKey().equals(((Resource) linkedResource).getKey()))) {
					rows.add(linkedResource);
					setValue(property.getName(), rows);
				}
				return;
			}
		}
	}

	@Override
	public String getProtocolURI(boolean includeLabel) {
		return ProtocolURIHelper.PREFIX + "resource/" + getKey();
	}
}
