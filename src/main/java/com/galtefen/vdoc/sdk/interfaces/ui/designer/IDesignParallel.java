package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** a split into parallel branches */
public interface IDesignParallel extends IDesignTask {
}
