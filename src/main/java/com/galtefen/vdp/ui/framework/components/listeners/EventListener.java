/*
 * A Serializable callback receiving any generic Event, not only clicks or changes.
 */
package com.galtefen.vdp.ui.framework.components.listeners;

import com.galtefen.vdp.ui.framework.components.events.Event;

import java.io.Serializable;

public interface EventListener extends Serializable {

	void onEvent(Event event);
}
