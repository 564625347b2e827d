package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** the join of parallel branches */
public interface IDesignAndJoin extends IDesignTask {
}
