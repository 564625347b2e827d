package com.galtefen.vdoc.sdk.interfaces.ui.designer;

/** a test choosing its true or false action */
public interface IDesignTest extends IDesignTask, IDesignActionContainer {
}
