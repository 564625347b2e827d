package com.galtefen.vdp.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils {

	/**
	 * @return the elements of the collection that are of the type
	 */
	public static <T> List<T> cast(Collection<?> collection, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Object element : collection) {
			if (type.isInstance(element)) {
				result.add(type.cast(element));
			}
		}
		return result;
	}

	/**
	 * @return the elements of the collection as a list of the type (each must be one)
	 */
	public static <T> List<T> castToList(Collection<?> collection, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Object element : collection) {
			result.add(type.cast(element));
		}
		return result;
	}

	/**
	 * @return the list itself, typed
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> cast(Object list, Class<T> type) {
		return (List<T>) list;
	}

	/**
	 * @return the elements of the iterator seen as the type
	 */
	@SuppressWarnings("unchecked")
	public static <T> Iterator<T> castToIterator(Iterator<?> iterator, Class<T> type) {
		return (Iterator<T>) iterator;
	}

	public static <T> List<T> castToList(Object value, Class<T> type) {
		return cast(value, type);
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	@SafeVarargs
	public static <T> List<T> createList(T... elements) {
		return new ArrayList<>(java.util.Arrays.asList(elements));
	}

	/**
	 * @return the elements of the first that the second holds
	 */
	public static <T> List<T> intersection(Collection<T> first, Collection<T> second) {
		List<T> result = new ArrayList<>(first);
		result.retainAll(second);
		return result;
	}
}
