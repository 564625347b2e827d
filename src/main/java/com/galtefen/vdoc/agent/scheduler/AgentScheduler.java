package com.galtefen.vdoc.agent.scheduler;

import com.galtefen.vdoc.agent.domain.Agent;

import java.util.Date;

import javax.ejb.Local;

/**
 * Runs the agents when they are due.
 */
@Local
public interface AgentScheduler {

	void start();

	void executeAgent(Agent agent, Date scheduledRunDate);

	void updateNextRunDateAgents(Agent agent);
}
