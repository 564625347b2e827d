package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** a group of automatic treatments */
public interface IDesignTreatmentGroupTask extends IDesignTask {
}
