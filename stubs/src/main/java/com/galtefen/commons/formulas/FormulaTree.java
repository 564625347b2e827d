// Stand-in for the commons library's formula tree: which computed fields each field triggers, and their order
package com.galtefen.commons.formulas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormulaTree implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Formula> formulas;

	public FormulaTree(Map<String, Formula> formulas) {
		this.formulas = formulas;
	}

	/** the names some formula reads */
	public Set<String> getTriggerFields() {
		Set<String> triggers = new HashSet<String>();
		for (Formula formula : formulas.values()) {
			triggers.addAll(formula.getNames());
		}
		return triggers;
	}

	/** the computed names whose formula reads the name */
	public Set<String> getTriggeredFormula(String name) {
		Set<String> triggered = new HashSet<String>();
		for (Map.Entry<String, Formula> entry : formulas.entrySet()) {
			if (entry.getValue().getNames().contains(name)) {
				triggered.add(entry.getKey());
			}
		}
		return triggered;
	}

	public boolean isCyclic() {
		return getCyclicNodeName() != null;
	}

	/** a computed name read by its own formula */
	public String getCyclicNodeName() {
		for (Map.Entry<String, Formula> entry : formulas.entrySet()) {
			if (entry.getValue().getNames().contains(entry.getKey())) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** the computed names by level: those reading no computed name first */
	public Map<Integer, List<String>> getExecuteOrder() {
		Map<Integer, List<String>> order = new LinkedHashMap<Integer, List<String>>();
		List<String> left = new ArrayList<String>(formulas.keySet());
		for (int level = 0; !left.isEmpty(); level++) {
			List<String> ready = new ArrayList<String>();
			for (String name : left) {
				if (Collections.disjoint(formulas.get(name).getNames(), left)) {
					ready.add(name);
				}
			}
			if (ready.isEmpty()) {
				throw new IllegalStateException("cyclic formulas " + left);
			}
			left.removeAll(ready);
			order.put(level, ready);
		}
		return order;
	}

	public void clearTree() {
	}
}
