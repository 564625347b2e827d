package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** the task an instance starts on */
public interface IDesignStartTask extends IDesignTask, OutputConnectionPoint {
}
