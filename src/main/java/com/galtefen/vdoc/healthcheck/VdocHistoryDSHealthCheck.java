/*
 * Readiness check for the vdochistory-ds datasource pool and a validated connection from it,
 * reported under the same name.
 */
package com.galtefen.vdoc.healthcheck;

import javax.enterprise.context.ApplicationScoped;

import org.eclipse.microprofile.health.HealthCheckResponse;
import org.eclipse.microprofile.health.Readiness;

@Readiness
@ApplicationScoped
public class VdocHistoryDSHealthCheck extends DSHealthCheck {

	@Override
	public HealthCheckResponse doCheck() {
		return datasourceCheck("vdochistory-ds");
	}
	@Override
	protected String getResponseName() {
		return "vdochistory-ds";
	}
}
