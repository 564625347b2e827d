package com.galtefen.vdp.ui.framework.components.listeners;

public interface TimerListener {

	/** the longest delay, in seconds, between two calls */
	long getTimerMaxDelay();

	/**
	 * CtlAbstractDocument ignores delta and returns true unless the lock refresh fails.
	 */
	boolean onTimer(long delta);
}
