package com.galtefen.commons.filters;

/**
 * A condition of a search: a property filter or a group of filters.
 */
public interface Filter {
}
