// Stand-in for the process engine's workflow manager: definitions, instances, tasks and history, persisted
package com.galtefen.vdp.workflow.managers;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.activity.domain.Event;
import com.galtefen.vdp.activity.domain.Snapshot;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResource;
import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;

@Local
public interface WorkflowManagerLocal {

	public void loadDefinitions(InputStream in) throws IOException;

	public Object getElement(String kind, String id);

	public List<Catalog> getCatalogs();

	public Catalog getCatalog(String name, int type);

	public List<WorkflowContainer> getWorkflowContainers();

	public List<Workflow> getWorkflows();

	public Workflow getWorkflowByNameOnly(String name);

	public Workflow getWorkflow(IStorageKey id);

	public String getNextMajorVersionNumber(WorkflowContainer container);

	public void saveWorkflow(Workflow workflow);

	public void saveResourceDefinition(ResourceDefinition definition);

	public Workflow getWorkflowByName(String name, Catalog catalog);

	public WorkflowInstance getWorkflowInstance(Object key);

	public ResourceDefinition getResourceDefinition(Catalog catalog, String name);

	public WorkflowInstance createWorkflowInstance(Workflow workflow, String creator, String reference);

	public StorageResource createStorageResource(ResourceDefinition definition, String creator, String reference);

	public void save(Resource resource);

	public List<WorkflowInstance> getWorkflowInstances(Workflow workflow, String reference);

	/** the resources of the definition modified after the date, by id, from start, at most max */
	public List<Resource> getResources(ResourceDefinition definition, Date modifiedAfter, int start, int max);

	public List<WorkflowInstance> getWorkflowInstancesByCreator(String login, int status);

	public List<WorkflowInstance> searchWorkflowInstances(String text);

	public List<TaskInstance> getStartedTaskInstances(WorkflowInstance workflowInstance);

	public List<TaskInstance> getStartedTaskInstancesByOperator(String login);

	public void end(TaskInstance taskInstance, Action action, String fulfiller, String addressee, String comment);

	public void abort(WorkflowInstance workflowInstance, String login, String comment);

	public void addEvent(Event event);

	public List<Event> getEvents(Resource resource);

	public List<Snapshot> getSnapshots(Resource resource);

	public void delegate(TaskInstance taskInstance, String addressee, String fulfiller, String comment);

	public void revokeDelegation(TaskInstance taskInstance, String fulfiller, String login, String comment);

	public void remind(WorkflowInstance workflowInstance, String login, String name, String comment);
}
