/*
 * Base readiness logic: call() first asks the platform MBean server whether the vdoc.ear
 * deployment reports status OK, and only then delegates to the subclass's doCheck(). Every other
 * outcome, including a null result from doCheck, yields a DOWN response named by
 * getResponseName(). Subclasses read platformMBeanServer, which call() assigns before doCheck
 * runs.
 */
package com.galtefen.vdoc.healthcheck;

import java.lang.management.ManagementFactory;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.eclipse.microprofile.health.HealthCheck;
import org.eclipse.microprofile.health.HealthCheckResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractHealthCheck implements HealthCheck {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractHealthCheck.class);
	/**
	 * Assigned at the start of every call(); subclass code depends on it being set, so doCheck
	 * must only be reached through call().
	 */
	protected MBeanServer platformMBeanServer;

	public HealthCheckResponse call() {
		platformMBeanServer = ManagementFactory.getPlatformMBeanServer();
		HealthCheckResponse healthCheckResponse = null;
		try {
			ObjectName datasourceObjectName = new ObjectName("jboss.as:deployment=vdoc.ear");
			String status = (String) platformMBeanServer.getAttribute(datasourceObjectName, "status");
			if ("OK".equals(status)) {
				healthCheckResponse = doCheck();
			} else {
				LOGGER.info("vdoc.ear not deployed yet");
			}
		} catch (AttributeNotFoundException e) {
			// A missing status attribute is treated like a non-OK status, as the deployment not
			// existing yet, and is only logged at info level.
			LOGGER.info("vdoc.ear not deployed yet");
		} catch (ReflectionException | InstanceNotFoundException | MBeanException | MalformedObjectNameException e) {
			LOGGER.error("Error occurred checking vdoc.ear health", e);
		}
		// One fallback covers the not-OK, exception and null-from-doCheck cases alike.
		if (healthCheckResponse == null) {
			healthCheckResponse = HealthCheckResponse.named(getResponseName()).down().build();
		}
		return healthCheckResponse;
	}

	protected abstract HealthCheckResponse doCheck();

	protected abstract String getResponseName();
}
