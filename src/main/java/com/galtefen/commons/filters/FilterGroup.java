package com.galtefen.commons.filters;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters joined by one operator: 1 for "and", any other for "or".
 */
public class FilterGroup implements Filter {

	private final int groupOperator;

	private final List<Filter> filters = new ArrayList<Filter>();

	public FilterGroup(int groupOperator, Filter... filters) {
		this.groupOperator = groupOperator;
		for (Filter filter : filters) {
			this.filters.add(filter);
		}
	}

	public int getGroupOperator() {
		return groupOperator;
	}

	public List<Filter> getFilters() {
		return filters;
	}
}
