/*
 * Holds a class name, a method name and an object name, each with a getter and a setter.
 */
package com.galtefen.vdoc.sdk.interfaces.runtime;

public interface INavigateContext {

	String getClassName();

	void setClassName(String className);

	String getMethodName();

	void setMethodName(String methodName);

	String getObjectName();

	void setObjectName(String objectName);
}
