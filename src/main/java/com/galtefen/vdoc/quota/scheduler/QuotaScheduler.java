package com.galtefen.vdoc.quota.scheduler;

/**
 * Runs the nightly licence and quota recount.
 */
public interface QuotaScheduler {

	/**
	 * The interface sets no rule on timing, repeats or a second call.
	 */
	void start();
}
