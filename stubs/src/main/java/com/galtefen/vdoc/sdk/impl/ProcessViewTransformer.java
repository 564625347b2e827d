// Stand-in for the SDK's view transformers: the lists of the XML gateway's <view> (tasks, documents, workflows,
// workflow containers, catalogs, search) and a task instance, as XML
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.commons.utils.DateUtils;
import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.vdoc.core.helpers.TransformerHelper;
import com.galtefen.vdoc.sdk.impl.base.BaseTransformer;
import com.galtefen.vdoc.sdk.interfaces.ICatalogViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResourceViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.ISearchViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstanceTransformer;
import com.galtefen.vdoc.sdk.interfaces.ITaskViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainerViewTransformer;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowViewTransformer;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProcessViewTransformer extends BaseTransformer implements ITaskViewTransformer, IResourceViewTransformer, IWorkflowViewTransformer,
		IWorkflowContainerViewTransformer, ICatalogViewTransformer, ISearchViewTransformer, ITaskInstanceTransformer {

	private static final long serialVersionUID = 1L;

	public ProcessViewTransformer(IModule module) {
		super(module);
	}

	/** 1: the started tasks of which the user is an operator; 2 (delayed): none, the tasks have no deadline */
	public void tasksToXML(IContext context, int viewId, List columns, OutputStream outputStream) throws Exception {
		Element view = view("tasks");
		if (viewId == 1) {
			for (TaskInstance taskInstance : VDPManagers.getWorkflowManager().getStartedTaskInstancesByOperator(context.getUser().getLogin())) {
				resource(taskInstanceElement(view, taskInstance), taskInstance.getWorkflowInstance(), columns);
			}
		}
		write(view, outputStream);
	}

	/** the user's documents: 1 active, 2 terminated, 3 aborted (4 draft and 5 intervened: the engine keeps none) */
	public void resourcesToXML(IContext context, int viewId, List columns, OutputStream outputStream) throws Exception {
		Element view = view("resources");
		for (WorkflowInstance workflowInstance : VDPManagers.getWorkflowManager().getWorkflowInstancesByCreator(context.getUser().getLogin(),
				viewId == 2 ? WorkflowInstance.ENDED : viewId == 3 ? WorkflowInstance.ABORTED : viewId)) {
			resource(view, workflowInstance, columns);
		}
		write(view, outputStream);
	}

	public void resultToXML(IContext context, int viewId, String text, List columns, OutputStream outputStream) throws Exception {
		Element view = view("resources");
		for (WorkflowInstance workflowInstance : VDPManagers.getWorkflowManager().searchWorkflowInstances(text)) {
			resource(view, workflowInstance, columns);
		}
		write(view, outputStream);
	}

	public void workflowsToXML(IContext context, int viewId, OutputStream outputStream) throws Exception {
		Element view = view("workflows");
		for (Workflow workflow : VDPManagers.getWorkflowManager().getWorkflows()) {
			element(view, "workflow", workflow.getId(), workflow.getName(), workflow.getLabel()).setAttribute("protocol-uri", workflow.getProtocolURI(false));
		}
		write(view, outputStream);
	}

	public void workflowContainersToXML(IContext context, int viewId, OutputStream outputStream) throws Exception {
		Element view = view("workflow-containers");
		for (WorkflowContainer container : VDPManagers.getWorkflowManager().getWorkflowContainers()) {
			element(view, "workflow-container", container.getKey(), container.getName(), container.getLabel()).setAttribute("catalog", container.getCatalog().getName());
		}
		write(view, outputStream);
	}

	public void catalogsToXML(IContext context, int viewId, OutputStream outputStream) throws Exception {
		Element view = view("catalogs");
		for (Catalog catalog : VDPManagers.getWorkflowManager().getCatalogs()) {
			element(view, "catalog", catalog.getId(), catalog.getName(), catalog.getLabel()).setAttribute("type", String.valueOf(catalog.getType()));
		}
		write(view, outputStream);
	}

	/** the task instance, its document and the actions that end it */
	public void taskInstanceToXML(ITaskInstance taskInstance, OutputStream outputStream) throws Exception {
		Element view = view("task");
		Element element = taskInstanceElement(view, (TaskInstance) taskInstance);
		resource(element, (WorkflowInstance) taskInstance.getWorkflowInstance(), List.of());
		Element actions = DomHelper.addElement(element, "actions");
		for (Action action : ((TaskInstance) taskInstance).getTask().getActions()) {
			element(actions, "action", null, action.getName(), action.getLabel());
		}
		write(view, outputStream);
	}

	private static Element view(String name) {
		Document document = DomHelper.newDocument();
		return DomHelper.addElement(document, name);
	}

	private static Element element(Element parent, String name, Object id, String elementName, String label) {
		Element element = DomHelper.addElement(parent, name);
		if (id != null) {
			element.setAttribute("id", id.toString());
		}
		element.setAttribute("name", elementName);
		element.setAttribute("label", label);
		return element;
	}

	private static Element taskInstanceElement(Element parent, TaskInstance taskInstance) {
		Element element = element(parent, "task-instance", taskInstance.getId(), taskInstance.getTask().getName(), taskInstance.getTask().getLabel());
		element.setAttribute("started-date", DateUtils.dateToString(taskInstance.getStartedDate()));
		return element;
	}

	/** the resource's header and the values of the columns named by the &lt;column name&gt; elements */
	private static void resource(Element parent, WorkflowInstance workflowInstance, List columns) throws Exception {
		Element resource = DomHelper.addElement(parent, "resource");
		resource.setAttribute("class", "com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance");
		Element header = DomHelper.addElement(resource, "header");
		header.setAttribute("id", workflowInstance.getId().toString());
		header.setAttribute("reference", workflowInstance.getName());
		header.setAttribute("workflow", workflowInstance.getWorkflow().getName());
		header.setAttribute("created-date", DateUtils.dateToString(workflowInstance.getCreatedDate()));
		Element body = DomHelper.addElement(resource, "body");
		TransformerHelper helper = new TransformerHelper();
		for (Object column : columns) {
			if ("column".equals(((Element) column).getNodeName())) {
				String name = ((Element) column).getAttribute("name");
				helper.objectToXML(body, name, workflowInstance.getValue(name));
			}
		}
	}

	private static void write(Element view, OutputStream outputStream) throws IOException {
		DomWriter.stdWrite(view.getOwnerDocument(), outputStream, true);
	}
}
