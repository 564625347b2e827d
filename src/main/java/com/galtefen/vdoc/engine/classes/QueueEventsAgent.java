package com.galtefen.vdoc.engine.classes;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.engine.domain.QueueEvent;
import com.galtefen.vdp.utils.ReportCollector;

/**
 * Agent extension: fires the stored queue events to their triggers, one after the other.
 */
public class QueueEventsAgent {

	public void runAgent(ReportCollector report, Agent agent) {
		for (QueueEvent queueEvent : VDocManagers.getEngineManager().getQueueEvents()) {
			String event = queueEvent.getEvent() + " of " + queueEvent.getTriggerName();
			if ("SUCCESS".equals(new QueueEventCallable(queueEvent).call().getStatus())) {
				report.addInfo(event + " fired");
			} else {
				report.addError(event + " failed");
			}
		}
	}
}
