// Stand-in for the process engine's transition: joins the actions entering it (several for an and-join) to the tasks
// it leads to (several for a parallel)
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_transition")
public class Transition {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	@ManyToOne
	private Workflow workflow;

	@OneToMany(mappedBy = "transition")
	private List<Action> inlets = new ArrayList<>();

	@OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
	@OrderColumn
	private List<TransitionOutlet> outlets = new ArrayList<>();

	protected Transition() {
	}

	public Transition(Workflow workflow, String name) {
		this.workflow = workflow;
		this.name = name;
	}

	public Long getKey() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Action> getInlets() {
		return inlets;
	}

	public List<TransitionOutlet> getOutlets() {
		return outlets;
	}
}
