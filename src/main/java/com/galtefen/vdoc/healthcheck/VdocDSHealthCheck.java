/*
 * Readiness check for the vdoc-ds datasource pool and a validated connection from it, reported
 * under the same name.
 */
package com.galtefen.vdoc.healthcheck;

import javax.enterprise.context.ApplicationScoped;

import org.eclipse.microprofile.health.HealthCheckResponse;
import org.eclipse.microprofile.health.Readiness;

@Readiness
@ApplicationScoped
public class VdocDSHealthCheck extends DSHealthCheck {

	@Override
	public HealthCheckResponse doCheck() {
		return datasourceCheck("vdoc-ds");
	}

	@Override
	protected String getResponseName() {
		return "vdoc-ds";
	}
}
