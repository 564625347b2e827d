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
	 * @return the same collection, seen with the element type
	 */
	@SuppressWarnings("unchecked")
	public static <T> Collection<T> cast(Object collection, Class<T> type) {
		return (Collection<T>) collection;
	}
}
