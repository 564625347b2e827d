// Stand-in for the process engine's mail form of a task
package com.galtefen.vdp.form.domain;

import java.io.Serializable;

public class TaskMailForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long id;

	private final boolean active;

	public TaskMailForm(Long id, boolean active) {
		this.id = id;
		this.active = active;
	}

	public Long getId() {
		return id;
	}

	public boolean isActive() {
		return active;
	}
}
