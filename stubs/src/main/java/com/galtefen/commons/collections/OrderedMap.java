// Stand-in for the commons library's ordered map: a map kept in the order of insertion
package com.galtefen.commons.collections;

import java.util.LinkedHashMap;

public class OrderedMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;
}
