package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** the task an abort leads to */
public interface IDesignAbortTask extends IDesignTask, OutputConnectionPoint {
}
