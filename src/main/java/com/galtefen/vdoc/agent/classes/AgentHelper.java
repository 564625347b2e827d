package com.galtefen.vdoc.agent.classes;

import com.galtefen.vdoc.agent.domain.Agent;

import java.util.Date;

public class AgentHelper {

	/**
	 * @return the first run date of the agent after now: its start date, then every period (in minutes) after it
	 */
	public static Date getNextRunDate(Agent agent) {
		long start = agent.getStartDate().getTime();
		long now = System.currentTimeMillis();
		long period = agent.getPeriod() * 60000L;
		if (start > now) {
			return new Date(start);
		}
		return new Date(start + ((now - start) / period + 1) * period);
	}
}
