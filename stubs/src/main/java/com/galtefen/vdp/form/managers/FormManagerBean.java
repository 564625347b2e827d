// Stand-in for the process engine's form manager: the forms of the workflow definitions (workflows.xml), a plain form otherwise
package com.galtefen.vdp.form.managers;

import com.galtefen.easysite.content.definitions.BlockDefinition;
import com.galtefen.easysite.content.definitions.ComponentDefinition;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.TaskMailForm;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.core.document.fields.TextBoxField;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.utils.XMLUtil;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Singleton;

import org.w3c.dom.Element;

@Singleton
public class FormManagerBean implements FormManagerLocal {

	/** the forms by workflow key, task name (or none) and form name */
	private final Map<String, Form> forms = new ConcurrentHashMap<String, Form>();

	private final Map<String, TaskMailForm> mailForms = new ConcurrentHashMap<String, TaskMailForm>();

	/**
	 * Reads &lt;form name [task] [extension]&gt; of &lt;section name label&gt; of &lt;field property [label] [mandatory] [editable] [formula] [class] [extensions]&gt; (class: the widget's,
	 * by default the field of the property's type; extensions: those a file field accepts, comma separated)
	 * a &lt;script&gt; and &lt;rule name formula&gt; (abort, reminder, information, delegate, delegateTaskOnly,
	 * cancelDelegation, refuseDelegation),
	 * and &lt;mailform task type active&gt;.
	 */
	public void loadForms(Workflow workflow, Element workflowElement) {
		for (Object formNode : XMLUtil.selectNodes(workflowElement, "form")) {
			Element formElement = (Element) formNode;
			BlockDefinition root = new BlockDefinition(formElement.getAttribute("name"), null);
			for (Object scriptNode : XMLUtil.selectNodes(formElement, "script")) {
				root.setScript(((Element) scriptNode).getTextContent());
			}
			for (Object sectionNode : XMLUtil.selectNodes(formElement, "section")) {
				Element sectionElement = (Element) sectionNode;
				BlockDefinition section = new BlockDefinition(sectionElement.getAttribute("name"), sectionElement.getAttribute("label"));
				for (Object fieldNode : XMLUtil.selectNodes(sectionElement, "field")) {
					Element field = (Element) fieldNode;
					ComponentDefinition component = component(workflow.getResourceDefinition().getProperty(field.getAttribute("property")), field.getAttribute("property"),
							field.getAttribute("class"));
					component.setValue("mandatory", Boolean.valueOf(field.getAttribute("mandatory")));
					component.setValue("editable", !"false".equals(field.getAttribute("editable")));
					component.setValue("formula", field.getAttribute("formula").isEmpty() ? null : field.getAttribute("formula"));
					component.setValue("extensions", field.getAttribute("extensions"));
					if (!field.getAttribute("label").isEmpty()) {
						component.setValue("label", field.getAttribute("label"));
					}
					section.getChildren().add(component);
				}
				root.getChildren().add(section);
			}
			String extension = formElement.getAttribute("extension");
			Form form = new Form(formElement.getAttribute("name"), extension.isEmpty() ? null : extension, root, workflow);
			for (Object ruleNode : XMLUtil.selectNodes(formElement, "rule")) {
				form.getRules().put(((Element) ruleNode).getAttribute("name"), ((Element) ruleNode).getAttribute("formula"));
			}
			forms.put(key(workflow, formElement.getAttribute("task"), formElement.getAttribute("name")), form);
		}
		for (Object mailNode : XMLUtil.selectNodes(workflowElement, "mailform")) {
			Element mail = (Element) mailNode;
			mailForms.put(key(workflow, mail.getAttribute("task"), mail.getAttribute("type")), new TaskMailForm((long) mailForms.size() + 1, !"false".equals(mail.getAttribute("active"))));
		}
	}

	/** the form declared, or one section of a text field per property */
	public Form getWorkflowForm(String name, Workflow workflow) {
		return forms.computeIfAbsent(key(workflow, "", name), key -> {
			if (!name.startsWith("MAIN_DOCUMENT")) {
				return null;
			}
			BlockDefinition section = new BlockDefinition("main", workflow.getLabel());
			for (Property property : workflow.getResourceDefinition().getProperties()) {
				ComponentDefinition component = component(property, property.getName(), "");
				component.setValue("label", property.getLabel());
				section.getChildren().add(component);
			}
			BlockDefinition root = new BlockDefinition(name, null);
			root.getChildren().add(section);
			return new Form(name, null, root, workflow);
		});
	}

	/** the form declared for the task, or the workflow's */
	public Form getTaskForm(String name, Task task) {
		com.galtefen.vdp.workflow.domain.Task engineTask = (com.galtefen.vdp.workflow.domain.Task) task;
		Form form = forms.get(key(engineTask.getWorkflow(), task.getName(), name));
		return form != null ? form : getWorkflowForm(name, engineTask.getWorkflow());
	}

	public TaskMailForm getTaskMailForm(Task task, int type) {
		return mailForms.get(key(((com.galtefen.vdp.workflow.domain.Task) task).getWorkflow(), task.getName(), String.valueOf(type)));
	}

	/** the known field type (AbstractDocument.knownFieldTypes) of each property type; a text box for the others */
	private static final Map<Integer, String> FIELD_TYPES = Map.of(Property.TYPES.get("number"), "bigdecimal", Property.TYPES.get("double"), "double",
			Property.TYPES.get("date"), "date", Property.TYPES.get("period"), "dateperiod", Property.TYPES.get("boolean"), "checkbox",
			Property.TYPES.get("user"), "user", Property.TYPES.get("collection"), "textselectlistmultiple", Property.TYPES.get("attachment"), "file");

	/** a component of the widget class (when none, the field of the property's type) */
	private static ComponentDefinition component(Property property, String name, String widget) {
		String type = property == null ? null : FIELD_TYPES.get(property.getType());
		ComponentDefinition component = new ComponentDefinition(!widget.isEmpty() ? widget
				: type != null ? AbstractDocument.getFieldClassNameByType(type) : TextBoxField.class.getName());
		component.setValue("property", property);
		component.setValue("name", name);
		return component;
	}

	private static String key(Workflow workflow, String task, String name) {
		return workflow.getKey() + "/" + task + "/" + name;
	}
}
