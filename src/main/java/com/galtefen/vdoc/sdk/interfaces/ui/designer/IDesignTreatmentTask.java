package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** a treatment of a treatment group */
public interface IDesignTreatmentTask extends IDesignElement {

	String getName();

	IDesignTreatmentGroupTask getDesignTreatmentGroupTask();
}
