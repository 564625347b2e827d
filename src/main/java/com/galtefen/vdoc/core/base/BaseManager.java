package com.galtefen.vdoc.core.base;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.core.domain.DomainFieldToInitialize;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Base of the managers: keys and single results of their queries.
 */
public abstract class BaseManager implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the entity id of a key, a number or a string of digits; null otherwise
	 */
	protected Long getEJBKey(Object key) {
		if (key instanceof IStorageKey) {
			return ((IStorageKey) key).toLong();
		} else if (key instanceof Number) {
			return ((Number) key).longValue();
		} else if (key instanceof String && ((String) key).matches("\\d+")) {
			return Long.valueOf((String) key);
		}
		return null;
	}

	/**
	 * @return the domain object of the query's first result, or null when it finds none
	 */
	protected Object getSingleResult(Query query, BaseDomain contextDomain, DomainFieldToInitialize... fields) {
		List<?> results = query.setMaxResults(1).getResultList();
		return results.isEmpty() ? null : BaseDomain.getDomainObject((BaseEntity) results.get(0));
	}

	/**
	 * @return the JPQL query with its parameters set: positional ones (?1) under their number, named ones under their
	 *         name
	 */
	protected Query createQuery(EntityManager em, String jpql, Map<String, Object> parameters) {
		Query query = em.createQuery(jpql);
		if (parameters != null) {
			for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
				Object value = BaseDomain.getEntityObject(parameter.getValue());
				if (parameter.getKey().matches("\\d+")) {
					query.setParameter(Integer.parseInt(parameter.getKey()), value);
				} else {
					query.setParameter(parameter.getKey(), value);
				}
			}
		}
		return query;
	}
}
