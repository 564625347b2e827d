package com.galtefen.vdoc.agent.managers;

import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.agent.domain.AgentRun;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.util.Collection;

import javax.ejb.Local;

@Local
public interface AgentManagerLocal {

	Collection<Agent> getAgents();

	/**
	 * @return the agents whose execution status is 2 (running)
	 */
	Collection<Agent> getRunningAgents();

	Agent getAgent(IStorageKey id);

	AgentRun getAgentRun(IStorageKey id);

	/**
	 * @return the agents chained after the one given
	 */
	Collection<Agent> getAgentsExecutedAfter(Agent agent);

	void saveAgent(Agent agent);

	void saveAgentRun(AgentRun agentRun);
}
