// Stand-in for the history of a library file: its snapshots (the content at each, numbered, dated, described, by whom);
// the library keeps no events
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.directory.jdo.beans.User;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.webdrive.jdo.beans.JDOContentNode;
import com.galtefen.webdrive.jdo.beans.JDODocumentNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class PortalResourceHistory implements IResourceHistory {

	private final JDODocumentNode node;

	public PortalResourceHistory(JDODocumentNode node) {
		this.node = node;
	}

	public Collection<IEvent> getEvents() {
		return Collections.emptyList();
	}

	public void addEvent(IEvent event) {
		throw new UnsupportedOperationException("The library keeps no events");
	}

	public Collection<ISnapshot> getSnapshots() {
		Collection<ISnapshot> snapshots = new ArrayList<>();
		for (JDOContentNode snapshot : node.getSnapshots()) {
			IUser user = snapshot.getUserId() == null ? null : new User(snapshot.getUserId()).getEjbUser();
			snapshots.add(new ISnapshot() {
				public int getNumber() {
					return snapshot.getNumber();
				}

				public Date getDate() {
					return snapshot.getDate();
				}

				public String getUserFullname() {
					return user == null ? null : user.getFullName();
				}

				public String getDescription() {
					return snapshot.getDescription();
				}

				public IUser getFulfiller() {
					return user;
				}

				public Object getNativeObject() {
					return snapshot;
				}
			});
		}
		return snapshots;
	}

	/** keeps the file's current content as a new snapshot */
	public void addSnapshot(String description, IUser user) {
		JDOContentNode content = node.getContentNode() == null ? new JDOContentNode() : (JDOContentNode) node.getContentNode();
		node.getSnapshots().add(content.snapshot(node.getSnapshots().size() + 1, description,
				user == null ? null : ((User) user.getNativeObject()).getJdoId()));
	}
}
