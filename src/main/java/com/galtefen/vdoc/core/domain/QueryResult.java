package com.galtefen.vdoc.core.domain;

import com.galtefen.vdoc.host.Transactions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

/**
 * The domain objects a JPQL query finds, read when first asked for.
 */
public class QueryResult<T> implements Iterable<T> {

	private final String unitName;

	private final String jpql;

	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	private List<T> list;

	public QueryResult(String unitName, String jpql, String alias, BaseDomain contextDomain, DomainFieldToInitialize... fields) {
		this.unitName = unitName;
		this.jpql = jpql;
	}

	public void addParameter(String name, Object value) {
		parameters.put(name, BaseDomain.getEntityObject(value));
	}

	@SuppressWarnings("unchecked")
	public List<T> list() {
		if (list == null) {
			Transactions.begin();
			try {
				Query query = Transactions.entityManager(unitName).createQuery(jpql);
				parameters.forEach(query::setParameter);
				list = new ArrayList<T>();
				for (Object entity : query.getResultList()) {
					list.add((T) BaseDomain.getDomainObject(entity));
				}
				Transactions.commit();
			} catch (RuntimeException e) {
				Transactions.rollback();
				throw e;
			}
		}
		return list;
	}

	public Iterator<T> iterator() {
		return list().iterator();
	}

	public int size() {
		return list().size();
	}

	public boolean isEmpty() {
		return list().isEmpty();
	}
}
