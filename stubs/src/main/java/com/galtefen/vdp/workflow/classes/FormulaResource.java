// Stand-in for the workflow formulas' resource: the context a formula is executed in
package com.galtefen.vdp.workflow.classes;

public class FormulaResource {

	private final ResourceFormulaContext formulaContext;

	public FormulaResource(ResourceFormulaContext formulaContext) {
		this.formulaContext = formulaContext;
	}

	public ResourceFormulaContext getFormulaContext() {
		return formulaContext;
	}
}
