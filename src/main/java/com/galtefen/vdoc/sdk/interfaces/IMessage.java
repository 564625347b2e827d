package com.galtefen.vdoc.sdk.interfaces;

/** a message of the client to a screen element: its event type and its body (the parameters) */
public interface IMessage {

	/**
	 * An int code for the event; the element that handles the message reads it.
	 */
	int getEventType();

	Object getBody();
}
