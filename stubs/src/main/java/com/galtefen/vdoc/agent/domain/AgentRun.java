// Stand-in for the platform's agent run: the dates, result (2 success, 3 warnings, 4 failure) and report of a run.
package com.galtefen.vdoc.agent.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "vdoc_agent_run")
public class AgentRun {

	@Id
	@GeneratedValue
	private Long id;

	@ManyToOne
	private Agent agent;

	private Date startRunDate;

	private Date endRunDate;

	private int executionResult;

	@Lob
	private byte[] report;

	protected AgentRun() {
	}

	public AgentRun(Agent agent, Date startRunDate, int executionResult, Date endRunDate, byte[] report) {
		this.agent = agent;
		this.startRunDate = startRunDate;
		this.executionResult = executionResult;
		this.endRunDate = endRunDate;
		this.report = report;
	}

	public IStorageKey getId() {
		return id == null ? null : new LongStorageKey(id);
	}

	public Date getStartRunDate() {
		return startRunDate;
	}

	public void setStartRunDate(Date startRunDate) {
		this.startRunDate = startRunDate;
	}

	public Date getEndRunDate() {
		return endRunDate;
	}

	public void setEndRunDate(Date endRunDate) {
		this.endRunDate = endRunDate;
	}

	public int getExecutionResult() {
		return executionResult;
	}

	public void setExecutionResult(int executionResult) {
		this.executionResult = executionResult;
	}

	public byte[] getReport() {
		return report;
	}

	public void setReport(byte[] report) {
		this.report = report;
	}

	public void save(IContext context) {
		save();
	}

	public void save() {
		VDocManagers.getAgentManager().saveAgentRun(this);
	}

	public void saveNoEvents() {
		save();
	}
}
