/*
 * A Serializable callback run with the ActionEvent when an alert box gets OK.
 */
package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;

import java.io.Serializable;

public interface AlertBoxListener extends Serializable {

	void onOk(ActionEvent event);
}
