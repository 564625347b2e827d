// Stand-in for the document core's fragments of a form: named blocks, and the blocks each widget lies in
package com.galtefen.vdp.ui.core.document;

import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.FragmentComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentDependency implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, FragmentComponent> fragments = new LinkedHashMap<String, FragmentComponent>();

	private final Map<Widget, List<FragmentComponent>> widgetFragments = new LinkedHashMap<Widget, List<FragmentComponent>>();

	public void addFragment(FragmentComponent fragment) {
		fragments.put(fragment.getId(), fragment);
	}

	public void addWidget(Widget widget, FragmentComponent fragment) {
		widgetFragments.computeIfAbsent(widget, key -> new ArrayList<FragmentComponent>()).add(fragment);
	}

	public void clear() {
		fragments.clear();
		widgetFragments.clear();
	}

	public FragmentComponent getFragmentById(String id) {
		return fragments.get(id);
	}

	public List<FragmentComponent> getFragmentsByName(String name) {
		List<FragmentComponent> found = new ArrayList<FragmentComponent>();
		for (FragmentComponent fragment : fragments.values()) {
			if (name.equals(fragment.getName())) {
				found.add(fragment);
			}
		}
		return found;
	}

	public String getWidgetId(Widget widget) {
		return widgetFragments.containsKey(widget) ? widget.getId() : null;
	}

	public List<FragmentComponent> getWidgetFragments(String widgetId) {
		for (Map.Entry<Widget, List<FragmentComponent>> entry : widgetFragments.entrySet()) {
			if (widgetId.equals(entry.getKey().getId())) {
				return entry.getValue();
			}
		}
		return null;
	}
}
