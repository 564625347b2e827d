package com.galtefen.vdp.ui.core.providers;

/** the rules of a process document screen: who may abort, remind, inform and delegate */
public interface IProcessDocumentProvider extends IDocumentProvider {

	boolean evaluateAbortRules();

	boolean evaluateReminderRules();

	boolean evaluateSendInformationRules();

	boolean evaluateCancelDelegationRules();

	boolean evaluateRefuseDelegationRules();

	boolean evaluateDelegateRules();

	boolean evaluateDelegateTaskOnlyRules();
}
