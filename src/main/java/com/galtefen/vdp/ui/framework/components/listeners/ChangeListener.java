/*
 * A Serializable callback given the ChangeEvent of a changed value.
 */
package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;

import java.io.Serializable;

public interface ChangeListener extends Serializable {

	void onChange(ChangeEvent event);
}
