// Stand-in for the SDK's process resource of an open document screen (the document screens of 003/004 make it)
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;

public abstract class ProcessResource implements IWorkflowInstance {

	public abstract Document getDocument();

	public interface Document {

		public Object getResource();
	}
}
