// Stand-in for the platform's agent service: starts an agent now through the agent scheduler.
package com.galtefen.vdoc.agent.services;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.agent.scheduler.AgentScheduler;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.Date;

import javax.ejb.Stateless;

@Stateless
public class AgentService {

	public void executeAgent(IContext context, Agent agent) {
		VDocManagers.get(AgentScheduler.class).executeAgent(agent, new Date());
	}
}
