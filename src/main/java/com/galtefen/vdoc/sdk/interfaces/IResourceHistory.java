/*
 * Declares the history of a resource as two collections, one of events and one of numbered
 * snapshots; only events can be added. An event carries its name, labels, an optional per-language
 * label, its source, date, performer and description, and the users involved.
 */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;
import java.util.Date;

public interface IResourceHistory {

	public Collection<? extends IEvent> getEvents();

	public Collection<? extends ISnapshot> getSnapshots();

	public void addEvent(IEvent event);

	public interface IEvent {

		public boolean isCustomized();

		public String getName();

		public String getLabel();

		public String getLabel(String language);

		public String getSource();

		public Date getDate();

		public String getDoneBy();

		public String getDescription();

		public IUser getFulfiller();

		public IUser getAddresse();

		public IUser getAddressee();
	}

	public interface ISnapshot {

		public int getNumber();

		public Date getDate();

		public String getUserFullname();

		public String getDescription();

		public IUser getFulfiller();

		/**
		 * By default answers the snapshot itself; an implementation that wraps another object
		 * overrides this to hand that object out.
		 */
		public default Object getNativeObject() {
			return this;
		}
	}
}
