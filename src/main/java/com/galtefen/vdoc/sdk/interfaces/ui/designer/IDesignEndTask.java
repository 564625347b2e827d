package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** a task ending the instance */
public interface IDesignEndTask extends IDesignTask {
}
