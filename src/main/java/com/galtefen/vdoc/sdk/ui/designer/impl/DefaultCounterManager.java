/*
 * Keeps named counters that number a diagram's elements; they are read from and written to counter
 * children of a counters element. nextCounter changes them only in memory, and load replaces them
 * all.
 */
package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.utils.XMLUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The counters of a diagram, by name, that number its elements; kept in the diagram's &lt;counters&gt;.
 */
public class DefaultCounterManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Integer> counters = new LinkedHashMap<String, Integer>();

	/**
	 * merge starts an unseen name at 1, otherwise adds 1, and returns the new value: calls with a,
	 * a, b give 1, 2, 1.
	 */
	public int nextCounter(String name) {
		return counters.merge(name, 1, Integer::sum);
	}

	public void load(Element countersElement) {
		counters.clear();
		// The counters are cleared before the null check, so a null element leaves every counter
		// reset.
		if (countersElement == null) {
			return;
		}
		for (Element counter : XMLUtils.selectChildNodes(countersElement, "counter")) {
			// A missing or non-numeric value attribute makes Integer.valueOf throw
			// NumberFormatException.
			counters.put(counter.getAttribute("name"), Integer.valueOf(counter.getAttribute("value")));
		}
	}

	/**
	 * Appends one counter per entry, in insertion order, after any children the element already
	 * has.
	 */
	public void save(Element countersElement) {
		for (Map.Entry<String, Integer> counter : counters.entrySet()) {
			Element element = countersElement.getOwnerDocument().createElement("counter");
			element.setAttribute("name", counter.getKey());
			element.setAttribute("value", counter.getValue().toString());
			countersElement.appendChild(element);
		}
	}
}
