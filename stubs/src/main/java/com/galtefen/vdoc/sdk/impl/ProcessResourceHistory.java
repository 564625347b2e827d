// Stand-in for the SDK's history of a process resource: its entries and snapshots, kept by the process engine
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.Event;
import com.galtefen.vdp.activity.domain.Snapshot;
import com.galtefen.vdp.resource.domain.Resource;

import java.util.Collection;

public class ProcessResourceHistory implements IResourceHistory {

	private final Resource resource;

	public ProcessResourceHistory(Resource resource) {
		this.resource = resource;
	}

	public Collection<Event> getEvents() {
		return VDPManagers.getWorkflowManager().getEvents(resource);
	}

	public Collection<Snapshot> getSnapshots() {
		return VDPManagers.getWorkflowManager().getSnapshots(resource);
	}

	public void addEvent(IEvent event) {
		((Event) event).setResource(resource);
		VDPManagers.getWorkflowManager().addEvent((Event) event);
	}
}
