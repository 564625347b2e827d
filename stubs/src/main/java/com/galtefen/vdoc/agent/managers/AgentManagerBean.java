// Stand-in for the platform's agent manager: finds and saves the agents and their runs (JPA).
package com.galtefen.vdoc.agent.managers;

import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.agent.domain.AgentRun;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.util.Collection;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class AgentManagerBean implements AgentManagerLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	EntityManager em;

	public Collection<Agent> getAgents() {
		return em.createQuery("select a from Agent a order by a.id", Agent.class).getResultList();
	}

	public Collection<Agent> getRunningAgents() {
		return em.createQuery("select a from Agent a where a.executionStatus = 2", Agent.class).getResultList();
	}

	public Agent getAgent(IStorageKey id) {
		return em.find(Agent.class, id.toLong());
	}

	public AgentRun getAgentRun(IStorageKey id) {
		return em.find(AgentRun.class, id.toLong());
	}

	public Collection<Agent> getAgentsExecutedAfter(Agent agent) {
		return em.createQuery("select a from Agent a where a.executeAfterAgent = :name order by a.id", Agent.class)
				.setParameter("name", agent.getName()).getResultList();
	}

	public void saveAgent(Agent agent) {
		if (agent.isPersistent()) {
			em.merge(agent);
		} else {
			em.persist(agent);
		}
	}

	public void saveAgentRun(AgentRun agentRun) {
		if (agentRun.getId() != null) {
			em.merge(agentRun);
		} else {
			em.persist(agentRun);
		}
	}
}
