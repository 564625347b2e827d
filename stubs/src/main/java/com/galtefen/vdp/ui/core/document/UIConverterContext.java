// Stand-in for the document core's converter context: the document's objects, and its field values by name
package com.galtefen.vdp.ui.core.document;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import org.mozilla.javascript.Scriptable;

public class UIConverterContext implements FormContext {

	private final FormContextMap map;

	public UIConverterContext(FormContextMap map, boolean readOnly) {
		this.map = map;
	}

	public void set(String name, Object value) {
		map.set(name, value);
	}

	public Object get(String name) {
		Object value = get(name, null);
		return value == OBJECT_NOT_FOUND ? null : value;
	}

	/** the objects given, those derived from the document's instance, then the values of its fields */
	public Object get(String name, FormContext finalContext) {
		if (map.get(name) != null) {
			return map.get(name);
		}
		Object instance = map.get("workflowInstance");
		Resource resource = (Resource) (map.get("resource") != null ? map.get("resource") : instance);
		CoreDocument document = (CoreDocument) map.get("coreDocument");
		switch (name) {
		case "resource":
			return resource;
		case "iCatalog":
			return resource == null ? null : resource.getCatalog();
		case "iResourceDefinition":
			return resource == null ? null : resource.getDefinition();
		case "iWorkflow":
			return instance == null ? null : ((WorkflowInstance) instance).getWorkflow();
		case "iWorkflowModule":
			return Modules.getWorkflowModule();
		case "iWorkflowInstance":
			return instance == null || document == null ? null : new ProcessResource(document);
		case "iUser":
			return document == null ? null : document.getLoggedUser();
		default:
			if (document != null && resource != null && resource.getDefinition() != null && resource.getDefinition().getProperty(name) != null) {
				return document.getFieldByName(name).getValue();
			}
			return map.containsKey(name) ? null : OBJECT_NOT_FOUND;
		}
	}

	public static Object getFromContext(Scriptable scope, String name) {
		Object value = scope.get(name, scope);
		return value == Scriptable.NOT_FOUND ? null : value;
	}
}
