// Stand-in for the UI framework's navigation context: the screen to open (class, method, object) and its message
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NavigateContext implements INavigateContext, Serializable {

	private static final long serialVersionUID = 1L;

	private String className;

	private String methodName;

	private String objectName;

	private String partName;

	private int navigationType;

	private final Map<String, Object> parameters;

	public NavigateContext() {
		this.parameters = new HashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	public NavigateContext(Map<String, ?> parameters) {
		this.parameters = (Map<String, Object>) parameters;
	}

	/** a copy of the context: the same screen and a copy of its parameters */
	public NavigateContext(NavigateContext context) {
		this(new HashMap<String, Object>(context.parameters));
		this.className = context.className;
		this.methodName = context.methodName;
		this.objectName = context.objectName;
		this.partName = context.partName;
	}

	public NavigateContext(String className, String methodName) {
		this();
		this.className = className;
		this.methodName = methodName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public int getNavigationType() {
		return navigationType;
	}

	public void setNavigationType(int navigationType) {
		this.navigationType = navigationType;
	}

	public Map<String, Object> getParameterMap() {
		return parameters;
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getParameterObject(String name) {
		return parameters.get(name);
	}
}
