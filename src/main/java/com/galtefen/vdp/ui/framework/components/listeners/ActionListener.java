/*
 * A callback for a click, Serializable so that objects holding it can be serialized.
 */
package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;

import java.io.Serializable;

public interface ActionListener extends Serializable {

	void onClick(ActionEvent event);
}
