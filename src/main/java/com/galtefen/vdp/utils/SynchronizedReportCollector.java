/*
 * Wraps each ReportCollector method it overrides in a lock on this object. A writer thread's
 * additions and another thread's reads of the flags or the written report therefore never
 * interleave.
 */
package com.galtefen.vdp.utils;

/**
 * A report collector that the thread of a treatment writes while others read it.
 */
public class SynchronizedReportCollector extends ReportCollector {

	public synchronized void addInfo(String message) {
		super.addInfo(message);
	}

	public synchronized void addWarning(String message) {
		super.addWarning(message);
	}

	public synchronized void addError(String message) {
		super.addError(message);
	}

	public synchronized void addDebug(String message) {
		super.addDebug(message);
	}

	public synchronized void writeJump() {
		super.writeJump();
	}

	public synchronized boolean isError() {
		return super.isError();
	}

	public synchronized boolean isWarning() {
		return super.isWarning();
	}

	public synchronized String write() {
		return super.write();
	}

	/**
	 * Gives the same text as write, under the same lock.
	 */
	public synchronized String toString() {
		return super.write();
	}
}
