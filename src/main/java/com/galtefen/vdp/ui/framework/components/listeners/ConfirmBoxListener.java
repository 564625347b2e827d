/*
 * Adds to the OK callback a second one for cancelling a confirm box.
 */
package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.ActionEvent;

public interface ConfirmBoxListener extends AlertBoxListener {

	void onCancel(ActionEvent event);
}
