package com.galtefen.vdp.utils;

import java.util.ArrayList;
import java.util.Collection;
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
	 * @return the elements of the value (a collection) that are of the type, or null when it is none
	 */
	public static <T> List<T> cast(Object value, Class<T> type) {
		return value instanceof Collection ? cast((Collection<?>) value, type) : null;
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
