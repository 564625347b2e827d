// Stand-in for the process engine's manager: keeps the queue events (JPA).
package com.galtefen.vdoc.engine.managers;

import com.galtefen.vdoc.engine.domain.QueueEvent;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class EngineManagerBean implements EngineManagerLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	EntityManager em;

	public void saveQueueEvent(QueueEvent queueEvent) {
		em.persist(queueEvent);
	}

	public QueueEvent getQueueEvent(IStorageKey id) {
		return em.find(QueueEvent.class, id.toLong());
	}

	public List<QueueEvent> getQueueEvents() {
		return em.createQuery("select e from QueueEvent e order by e.id", QueueEvent.class).getResultList();
	}

	public void deleteQueueEvent(IContext context, QueueEvent queueEvent) {
		QueueEvent kept = em.find(QueueEvent.class, queueEvent.getId().toLong());
		if (kept != null) {
			em.remove(kept);
		}
	}
}
