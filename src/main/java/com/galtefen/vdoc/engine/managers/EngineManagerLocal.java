/*
 * Local EJB contract for queue events: save one, fetch one by its storage key, list all of them,
 * and delete one within a context.
 */
package com.galtefen.vdoc.engine.managers;

import com.galtefen.vdoc.engine.domain.QueueEvent;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.util.List;

import javax.ejb.Local;

@Local
public interface EngineManagerLocal {

	void saveQueueEvent(QueueEvent queueEvent);

	QueueEvent getQueueEvent(IStorageKey id);

	List<QueueEvent> getQueueEvents();

	void deleteQueueEvent(IContext context, QueueEvent queueEvent);
}
