/*
 * Readiness check for the vdoc-jdo datasource pool and a validated connection from it, reported
 * under the same name.
 */
package com.galtefen.vdoc.healthcheck;

import javax.enterprise.context.ApplicationScoped;

import org.eclipse.microprofile.health.HealthCheckResponse;
import org.eclipse.microprofile.health.Readiness;

@Readiness
@ApplicationScoped
public class VdocJDOHealthCheck extends DSHealthCheck {

	@Override
	public HealthCheckResponse doCheck() {
		return datasourceCheck("vdoc-jdo");
	}
	@Override
	protected String getResponseName() {
		return "vdoc-jdo";
	}
}
