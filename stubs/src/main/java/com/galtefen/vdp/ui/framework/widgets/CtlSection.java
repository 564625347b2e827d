// Stand-in for the UI framework's section: a box of named entries, each shown or hidden
package com.galtefen.vdp.ui.framework.widgets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CtlSection implements Serializable {

	private static final long serialVersionUID = 1L;

	public class Entry implements Serializable {

		private static final long serialVersionUID = 1L;

		protected final String name;

		private boolean hidden;

		public Entry(String name) {
			this.name = name;
		}

		public boolean isHidden() {
			return hidden;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}
	}

	protected final List<Entry> entries = new ArrayList<Entry>();

	public Entry addEntry(String name) {
		Entry entry = new Entry(name);
		entries.add(entry);
		return entry;
	}

	public Entry getEntryByName(String name) {
		return entries.stream().filter(entry -> entry.name.equals(name)).findFirst().orElse(null);
	}
}
