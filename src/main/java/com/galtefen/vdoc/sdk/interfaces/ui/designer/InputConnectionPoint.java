package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import java.util.List;

/** an element links arrive at */
public interface InputConnectionPoint extends IDesignElement {

	List<IDesignLink> getInputs();
}
