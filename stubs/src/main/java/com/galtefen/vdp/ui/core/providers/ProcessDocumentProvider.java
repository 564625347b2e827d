// Stand-in for the platform's provider of a process document screen: the rules of its form, formulas over the document
package com.galtefen.vdp.ui.core.providers;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.ui.core.document.CoreDocument;

public class ProcessDocumentProvider implements IProcessDocumentProvider {

	private final CoreDocument document;

	public ProcessDocumentProvider(CoreDocument document) {
		this.document = document;
	}

	/** the rule's formula on the document is true; a form without the rule allows it */
	private boolean evaluate(String rule) {
		Form form = document.getForm();
		String formula = form == null ? null : form.getRules().get(rule);
		return formula == null || "true".equals(String.valueOf(new Formula(formula).execute(document.getFormulaResource())));
	}

	public boolean evaluateAbortRules() {
		return evaluate("abort");
	}

	public boolean evaluateReminderRules() {
		return evaluate("reminder");
	}

	public boolean evaluateSendInformationRules() {
		return evaluate("information");
	}

	public boolean evaluateCancelDelegationRules() {
		return evaluate("cancelDelegation");
	}

	public boolean evaluateRefuseDelegationRules() {
		return evaluate("refuseDelegation");
	}

	public boolean evaluateDelegateRules() {
		return evaluate("delegate");
	}

	public boolean evaluateDelegateTaskOnlyRules() {
		return evaluate("delegateTaskOnly");
	}
}
