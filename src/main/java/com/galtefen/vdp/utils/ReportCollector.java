/*
 * Collects the messages of a report. Each add call appends a prefixed line to the running text.
 * Info, warning and error messages are also stored bare in their own lists. Debug messages and
 * empty lines go only to the text. write joins the lines with newlines, while isError and
 * isWarning check the lists.
 */
package com.galtefen.vdp.utils;

import com.galtefen.vdoc.sdk.interfaces.IReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the messages of a treatment.
 */
public class ReportCollector implements IReport {

	private final List<String> lines = new ArrayList<String>();

	private final List<String> infos = new ArrayList<String>();

	private final List<String> warnings = new ArrayList<String>();

	private final List<String> errors = new ArrayList<String>();

	private String currentTask;

	private int completionStatus;

	private int completionTotal;

	public void addInfo(String message) {
		// For example, addInfo("done") adds "INFO done" to lines and "done" to infos.
		lines.add("INFO " + message);
		infos.add(message);
	}

	public void addWarning(String message) {
		lines.add("WARNING " + message);
		warnings.add(message);
	}

	public void addError(String message) {
		lines.add("ERROR " + message);
		errors.add(message);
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

	public boolean isError() {
		return !errors.isEmpty();
	}

	public boolean isWarning() {
		return !warnings.isEmpty();
	}

	/**
	 * Returns the live list, so callers see later additions and can change it.
	 */
	public List<String> getInfos() {
		return infos;
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public List<String> getErrors() {
		return errors;
	}

	/**
	 * @return the messages, one a line
	 */
	public String write() {
		return String.join("\n", lines);
	}

	public String toString() {
		return write();
	}
}
