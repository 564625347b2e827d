// Stand-in for the UI framework's message: an event the client sends to an element of a screen, with its parameters
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.interfaces.IMessage;

import java.io.Serializable;

public class Message implements IMessage, Serializable {

	private static final long serialVersionUID = 1L;

	private final int eventType;

	private final Object body;

	public Message(int eventType, Object body) {
		this.eventType = eventType;
		this.body = body;
	}

	public int getEventType() {
		return eventType;
	}

	public Object getBody() {
		return body;
	}
}
