package com.galtefen.vdp.utils;

import com.galtefen.vdoc.sdk.interfaces.IReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the messages of a treatment.
 */
public class ReportCollector implements IReport {

	private final List<String> lines = new ArrayList<String>();

	private int errors;

	private String currentTask;

	private int completionStatus;

	private int completionTotal;

	public void addInfo(String message) {
		lines.add("INFO " + message);
	}

	public void addError(String message) {
		lines.add("ERROR " + message);
		errors++;
	}

	public void addDebug(String message) {
		lines.add("DEBUG " + message);
	}

	/**
	 * Leaves an empty line.
	 */
	public void writeJump() {
		lines.add("");
	}

	public void setCurrentTask(String currentTask) {
		this.currentTask = currentTask;
	}

	public void setCompletionStatus(int completionStatus) {
		this.completionStatus = completionStatus;
	}

	public void setCompletionTotal(int completionTotal) {
		this.completionTotal = completionTotal;
	}

	public boolean hasErrors() {
		return errors > 0;
	}

	public String toString() {
		return String.join("\n", lines);
	}
}
