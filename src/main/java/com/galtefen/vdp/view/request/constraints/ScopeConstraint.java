package com.galtefen.vdp.view.request.constraints;

/**
 * Restricts a view request to the resources of a definition.
 */
public class ScopeConstraint {

	private final Object scope;

	public ScopeConstraint(Object scope) {
		this.scope = scope;
	}

	public Object getScope() {
		return scope;
	}
}
