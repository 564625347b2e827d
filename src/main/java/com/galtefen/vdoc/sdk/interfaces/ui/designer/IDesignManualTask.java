package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** a manual task of the diagram */
public interface IDesignManualTask extends IBaseDesignManualTask, InputConnectionPoint {
}
