package com.galtefen.vdoc.sdk.interfaces.runtime;

public interface INavigateContext {

	void setClassName(String className);

	void setMethodName(String methodName);

	void setObjectName(String objectName);
}
