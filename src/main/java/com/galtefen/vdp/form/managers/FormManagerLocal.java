/*
 * Local EJB access to forms: loading those a workflow definition declares, then finding a workflow
 * or task form by name, or a task's mail form by type.
 */
package com.galtefen.vdp.form.managers;

import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.TaskMailForm;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.workflow.domain.Workflow;

import javax.ejb.Local;

import org.w3c.dom.Element;

@Local
public interface FormManagerLocal {

	/** keeps the forms the workflow's definition element declares */
	void loadForms(Workflow workflow, Element workflowElement);

	Form getWorkflowForm(String name, Workflow workflow);

	Form getTaskForm(String name, Task task);

	TaskMailForm getTaskMailForm(Task task, int type);
}
