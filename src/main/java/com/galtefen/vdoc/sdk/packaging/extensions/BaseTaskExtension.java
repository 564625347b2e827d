/*
 * Subclasses implement only execute; run wraps it with transaction handling and report lines, and
 * getLogger gives them a logger.
 */
package com.galtefen.vdoc.sdk.packaging.extensions;

import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.update.IUpdateServiceExtension;
import com.galtefen.vdp.utils.ReportCollector;

import java.util.Map;
import java.util.Properties;

/**
 * Base of the update tasks: execute(parameters) runs in one transaction; its failure is reported and thrown.
 */
public abstract class BaseTaskExtension implements IUpdateServiceExtension {

	/**
	 * Created with getClass, so it is named after the runtime subclass rather than this base
	 * class.
	 */
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * The try covers the commit too, so a failing commit also leads to rollback and an error line.
	 * The info line is added only after a successful commit, so a failed run never reports it as
	 * executed.
	 */
	public void run(Properties properties, Map<String, String> parameters, ReportCollector report) throws Exception {
		TransactionHelper.beginTransaction();
		try {
			execute(parameters);
			TransactionHelper.commitTransaction();
		} catch (Exception e) {
			TransactionHelper.rollbackTransaction();
			report.addError(getClass().getName() + ": " + e);
			throw e;
		}
		report.addInfo(getClass().getName() + " executed");
	}

	protected abstract void execute(Map<String, String> parameters) throws Exception;

	protected Logger getLogger() {
		return logger;
	}
}
