// Stand-in for the platform's agent: a persisted, optionally periodic treatment run by the agent scheduler.
package com.galtefen.vdoc.agent.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.agent.scheduler.AgentScheduler;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

@Entity
@Table(name = "vdoc_agent")
public class Agent {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private String label;

	/** the extension classes run, separated by commas */
	private String className;

	private boolean active = true;

	private Date startDate;

	/** minutes between two runs; 0 = not scheduled */
	private int period;

	/** 1 idle, 2 running */
	private int executionStatus = 1;

	private String successMailRecipients;

	private String successMailSubject;

	private String failureMailRecipients;

	private String failureMailSubject;

	/** the name of the agent after which it runs */
	private String executeAfterAgent;

	/** 1 after a success, 2 after a failure, 3 after any run */
	private int executeAfterAgentResult;

	@OneToMany(mappedBy = "agent")
	@OrderBy("id")
	private List<AgentRun> runs = new ArrayList<AgentRun>();

	protected Agent() {
	}

	public Agent(String name, String label, String className) {
		this.name = name;
		this.label = label;
		this.className = className;
	}

	public IStorageKey getId() {
		return id == null ? null : new LongStorageKey(id);
	}

	public boolean isPersistent() {
		return id != null;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getClassName() {
		return className;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isScheduled() {
		return period > 0;
	}

	public Date getStartDate() {
		return startDate;
	}

	public int getPeriod() {
		return period;
	}

	/**
	 * @param period minutes between two runs from the start date
	 */
	public void schedule(Date startDate, int period) {
		this.startDate = startDate;
		this.period = period;
	}

	public int getExecutionStatus() {
		return executionStatus;
	}

	public void setExecutionStatus(int executionStatus) {
		this.executionStatus = executionStatus;
	}

	public String getSuccessMailRecipients() {
		return successMailRecipients;
	}

	public String getSuccessMailSubject() {
		return successMailSubject;
	}

	public String getFailureMailRecipients() {
		return failureMailRecipients;
	}

	public String getFailureMailSubject() {
		return failureMailSubject;
	}

	/**
	 * @param recipients separated by ";" or ","
	 */
	public void setMails(String successMailRecipients, String successMailSubject, String failureMailRecipients, String failureMailSubject) {
		this.successMailRecipients = successMailRecipients;
		this.successMailSubject = successMailSubject;
		this.failureMailRecipients = failureMailRecipients;
		this.failureMailSubject = failureMailSubject;
	}

	public int getExecuteAfterAgentResult() {
		return executeAfterAgentResult;
	}

	public void setExecuteAfter(Agent agent, int result) {
		this.executeAfterAgent = agent.getName();
		this.executeAfterAgentResult = result;
	}

	public List<AgentRun> getAgentRuns() {
		return runs;
	}

	public AgentRun getLastAgentRunWithoutEndRunDate() {
		AgentRun last = null;
		for (AgentRun agentRun : runs) {
			if (agentRun.getEndRunDate() == null) {
				last = agentRun;
			}
		}
		return last;
	}

	/**
	 * Saves the agent and reschedules it.
	 */
	public void save(IContext context) {
		saveNoEvents();
		VDocManagers.get(AgentScheduler.class).updateNextRunDateAgents(this);
	}

	public void saveNoEvents() {
		VDocManagers.getAgentManager().saveAgent(this);
	}

	public boolean equals(Object object) {
		return object instanceof Agent && id != null && id.equals(((Agent) object).id);
	}

	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
