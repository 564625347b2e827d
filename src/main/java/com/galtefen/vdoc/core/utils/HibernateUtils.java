package com.galtefen.vdoc.core.utils;

import java.io.Serializable;
import java.util.Map;

import javax.persistence.EntityManager;

import org.hibernate.Hibernate;
import org.hibernate.engine.spi.EntityEntry;
import org.hibernate.engine.spi.SessionImplementor;

public class HibernateUtils {

	/**
	 * @return the entity behind a lazy reference, loaded
	 */
	public static Object getLazySingleObject(Class<?> entityClass, Serializable entity, EntityManager em) {
		if (entity == null) {
			return null;
		}
		Object id = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
		return Hibernate.unproxy(em.find(entityClass, id));
	}

	/**
	 * Evicts the entities of the class (the one of the id when given) from the second-level cache and from the
	 * entity manager, so that the next read goes to the database.
	 */
	public static void clearCache(EntityManager em, Class<?> entityClass, Long id) {
		if (id == null) {
			em.getEntityManagerFactory().getCache().evict(entityClass);
		} else {
			em.getEntityManagerFactory().getCache().evict(entityClass, id);
		}
		for (Map.Entry<Object, EntityEntry> entry : em.unwrap(SessionImplementor.class).getPersistenceContext().reentrantSafeEntityEntries()) {
			if (entityClass.isInstance(entry.getKey()) && (id == null || id.equals(entry.getValue().getId()))) {
				em.detach(entry.getKey());
			}
		}
	}
}
