// Stand-in for the process engine's queue event: an event of an object waiting to be fired to a named trigger.
package com.galtefen.vdoc.engine.domain;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "vdoc_queue_event")
public class QueueEvent {

	@Id
	@GeneratedValue
	private Long id;

	/** the protocol URI of the object */
	private String objectUri;

	private String event;

	private String triggerName;

	@Lob
	private Serializable[] parameters;

	protected QueueEvent() {
	}

	public QueueEvent(IProtocolSupport object, String event, String triggerName, Serializable[] parameters) {
		this.objectUri = object.getProtocolURI();
		this.event = event;
		this.triggerName = triggerName;
		this.parameters = parameters;
	}

	public IStorageKey getId() {
		return id == null ? null : new LongStorageKey(id);
	}

	public IProtocolSupport getObject() {
		return (IProtocolSupport) ProtocolURIHelper.getResource(objectUri);
	}

	public String getEvent() {
		return event;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public Serializable[] getParameters() {
		return parameters;
	}
}
