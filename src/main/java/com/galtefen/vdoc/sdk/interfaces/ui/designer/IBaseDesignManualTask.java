package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** a task a user ends with one of its actions */
public interface IBaseDesignManualTask extends IDesignTask, IDesignActionContainer {
}
