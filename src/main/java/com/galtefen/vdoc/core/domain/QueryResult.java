package com.galtefen.vdoc.core.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The objects a query of a manager found.
 */
public class QueryResult<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	public QueryResult(Collection<? extends T> items) {
		super(items);
	}

	/**
	 * @return at most max objects from the first one
	 */
	public List<T> getItems(int first, int max) {
		return new ArrayList<T>(subList(Math.min(first, size()), Math.min(first + max, size())));
	}
}
