/*
 * Shared datasource readiness check: datasourceCheck reads the pool's max size and in-use count
 * from the server's datasource MBeans, records both as response data, then borrows a connection
 * and validates it within TIMEOUT seconds. The response is marked up only if every step succeeds;
 * a JMX failure or a connection or parsing failure is logged and the response is built without
 * up().
 */
package com.galtefen.vdoc.healthcheck;

import com.galtefen.vdp.storage.tool.SQL;

import java.sql.Connection;
import java.sql.SQLException;

import javax.management.Attribute;
import javax.management.JMException;
import javax.management.ObjectName;

import org.eclipse.microprofile.health.HealthCheckResponse;
import org.eclipse.microprofile.health.HealthCheckResponseBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DSHealthCheck extends AbstractHealthCheck {

	private static final Logger LOGGER = LoggerFactory.getLogger(DSHealthCheck.class);

	private static final String DATASOURCE_OBJECT_NAME = "jboss.as.expr:subsystem=datasources,data-source=";

	/**
	 * Seconds passed to Connection.isValid.
	 */
	protected static final int TIMEOUT = 5;

	protected HealthCheckResponse datasourceCheck(String datasourceName) {
		HealthCheckResponseBuilder responseBuilder = HealthCheckResponse.named(getResponseName());
		try {
			// Both pool figures are added before the connection test, so they appear in the
			// response even when the connection then fails.
			int maxPoolSize = getMaxPoolSize(datasourceName);
			int inUseCount = getInUseCount(datasourceName);
			responseBuilder.withData("pool-size", maxPoolSize);
			responseBuilder.withData("pool-in-use", inUseCount);

			// try-with-resources closes the borrowed connection even when validation throws.
			try (Connection connection = SQL.getConnection(datasourceName)) {
				if (!connection.isValid(TIMEOUT)) {
					throw new SQLException("Unable to get connection");
				}
			}

			responseBuilder.up();
		} catch (JMException e) {
			LOGGER.error("Can't find attribute for " + datasourceName, e);
		} catch (SQLException | RuntimeException e) {
			LOGGER.error("Can't get connection for " + datasourceName, e);
		}
		return responseBuilder.build();
	}

	private int getMaxPoolSize(String datasourceName) throws JMException {
		// The object name is the fixed prefix plus the datasource name, so vdoc-ds gives
		// data-source=vdoc-ds.
		ObjectName datasourceObjectName = new ObjectName(DATASOURCE_OBJECT_NAME + datasourceName);
		String maxPoolSizeString = (String) platformMBeanServer.getAttribute(datasourceObjectName, "maxPoolSize");
		return Integer.parseInt(maxPoolSizeString);
	}

	private int getInUseCount(String datasourceName) throws JMException {
		ObjectName poolObjectName = new ObjectName(DATASOURCE_OBJECT_NAME + datasourceName + ",statistics=pool");
		// Pool statistics are enabled on every check before InUseCount is read, changing server
		// configuration as a side effect.
		platformMBeanServer.setAttribute(poolObjectName, new Attribute("statisticsEnabled", true));
		String inUseCountString = (String) platformMBeanServer.getAttribute(poolObjectName, "InUseCount");
		return Integer.parseInt(inUseCountString);
	}
}
