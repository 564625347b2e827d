package com.galtefen.vdoc.engine.classes;

import com.galtefen.vdoc.engine.domain.QueueEvent;

/**
 * What handling a queue event gave: its status, and the error when it failed.
 */
public class QueueEventResult {

	private final QueueEvent queueEvent;

	private final Exception error;

	private QueueEventResult(QueueEvent queueEvent, Exception error) {
		this.queueEvent = queueEvent;
		this.error = error;
	}

	public static QueueEventResult success(QueueEvent queueEvent) {
		return new QueueEventResult(queueEvent, null);
	}

	public static QueueEventResult fail(QueueEvent queueEvent, Exception error) {
		return new QueueEventResult(queueEvent, error);
	}

	/**
	 * @return SUCCESS or FAIL
	 */
	public String getStatus() {
		return error == null ? "SUCCESS" : "FAIL";
	}
}
