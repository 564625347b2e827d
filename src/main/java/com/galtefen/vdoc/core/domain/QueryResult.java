/*
 * Holds, as the list itself, the domain objects a JPQL query returns. The query runs in its own
 * transaction once every :name in its text has a value, and each addParameter runs it again,
 * replacing the contents.
 */
package com.galtefen.vdoc.core.domain;

import com.galtefen.vdoc.host.Transactions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Query;

/**
 * The objects a query of a manager found.
 */
public class QueryResult<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private String unitName;

	private String jpql;

	private final Map<String, Object> parameters = new HashMap<String, Object>();

	public QueryResult(Collection<? extends T> items) {
		super(items);
	}

	/**
	 * The objects the JPQL query finds, read once all its parameters are given.
	 */
	public QueryResult(String unitName, String jpql, String alias, BaseDomain contextDomain, DomainFieldToInitialize... fields) {
		this.unitName = unitName;
		this.jpql = jpql;
		read();
	}

	public void addParameter(String name, Object value) {
		parameters.put(name, BaseDomain.getEntityObject(value));
		read();
	}

	@SuppressWarnings("unchecked")
	private void read() {
		// If any :name lacks a value, the read is skipped and the list keeps its previous
		// contents, e.g. it stays empty after construction while ':a' is unset.
		Matcher names = Pattern.compile(":(\\w+)").matcher(jpql);
		while (names.find()) {
			if (!parameters.containsKey(names.group(1))) {
				return;
			}
		}
		Transactions.begin();
		try {
			Query query = Transactions.entityManager(unitName).createQuery(jpql);
			parameters.forEach(query::setParameter);
			// The list is cleared only once the query is built. On a runtime failure the
			// transaction rolls back and the exception propagates.
			clear();
			for (Object entity : query.getResultList()) {
				add((T) BaseDomain.getDomainObject((BaseEntity) entity));
			}
			Transactions.commit();
		} catch (RuntimeException e) {
			Transactions.rollback();
			throw e;
		}
	}

	public List<T> list() {
		return this;
	}

	/**
	 * @return at most max objects from the first one
	 */
	public List<T> getItems(int first, int max) {
		// Both bounds are clamped to size, so first=8, max=5 on 10 items gives items 8 and 9, and
		// a first past the end gives an empty list.
		return new ArrayList<T>(subList(Math.min(first, size()), Math.min(first + max, size())));
	}
}
