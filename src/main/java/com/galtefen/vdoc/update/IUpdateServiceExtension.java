package com.galtefen.vdoc.update;

import com.galtefen.vdp.utils.ReportCollector;

import java.util.Map;
import java.util.Properties;

/**
 * An update task (installation, migration): runs with the container's properties and its parameters, and reports.
 */
public interface IUpdateServiceExtension {

	public void run(Properties properties, Map<String, String> parameters, ReportCollector report) throws Exception;

	/**
	 * Called when the application stops; a task has nothing to stop.
	 */
	public default void stop(Properties properties, Map<String, String> parameters, ReportCollector report) throws Exception {
	}
}
