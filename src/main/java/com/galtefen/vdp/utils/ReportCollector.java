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

	public void addInfo(String message) {
		lines.add("INFO " + message);
	}

	public void addError(String message) {
		lines.add("ERROR " + message);
		errors++;
	}

	public boolean hasErrors() {
		return errors > 0;
	}

	public String toString() {
		return String.join("\n", lines);
	}
}
