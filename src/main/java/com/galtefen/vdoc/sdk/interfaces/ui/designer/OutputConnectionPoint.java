package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import java.util.List;

/** an element links leave from */
public interface OutputConnectionPoint extends IDesignElement {

	List<IDesignLink> getOutputs();

	/** the tasks its links lead to */
	List<IDesignTask> getOutputTasks();

	/** links it to the input, or answers null where that link is not allowed */
	IDesignLink connect(InputConnectionPoint input);
}
