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
	 * @return the elements of the collection as a list of the type (each must be one)
	 */
	public static <T> List<T> castToList(Collection<?> collection, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Object element : collection) {
			result.add(type.cast(element));
		}
		return result;
	}
}
