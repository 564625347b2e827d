/*
 * Bean for the history element of a library resource. Each history-snapshot child becomes a
 * Snapshot, which setHistoryILibraryModule adds to a file's history.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.resource;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

/**
 * Snapshots of a file: &lt;history&gt;&lt;history-snapshot description="" fulfiller=""/&gt;...&lt;/history&gt;
 */
public class History {

	/**
	 * Filled as an implicit collection set up in BaseLibraryHandler.fillAliasInput; may be null,
	 * which the handler checks.
	 */
	private List<Snapshot> snapshots;

	public List<Snapshot> getSnapshots() {
		return snapshots;
	}

	@XStreamAlias("history-snapshot")
	public static class Snapshot {

		@XStreamAsAttribute
		private String description;

		@XStreamAsAttribute
		private String fulfiller;

		public String getDescription() {
			return description;
		}

		public String getFulfiller() {
			return fulfiller;
		}
	}
}
