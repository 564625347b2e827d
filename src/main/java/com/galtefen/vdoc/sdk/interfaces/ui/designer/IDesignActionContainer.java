package com.galtefen.vdoc.sdk.interfaces.ui.designer;

import java.util.Collection;

/** a task whose actions lead on */
public interface IDesignActionContainer {

	Collection<IDesignAction> getDesignActions();

	IDesignAction createDesignAction();
}
