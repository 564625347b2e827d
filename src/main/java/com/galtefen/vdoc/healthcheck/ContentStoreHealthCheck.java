/*
 * Reports readiness of the directory that contains the configured content store path, under the
 * name contentStore.
 */
package com.galtefen.vdoc.healthcheck;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.enterprise.context.ApplicationScoped;

import org.eclipse.microprofile.health.HealthCheckResponse;
import org.eclipse.microprofile.health.Readiness;

@Readiness
@ApplicationScoped
public class ContentStoreHealthCheck extends DirectoryHealthCheck {

	@Override
	public HealthCheckResponse doCheck() {
		// getParent() makes the check target the enclosing directory, so a configured path
		// /data/store/cs has /data/store tested instead.
		final Path contentStore = Paths
				.get(ConfigurationHelper.getString("services.WebdriveService.contentstore.path")).getParent();
		return directoryCheck(contentStore);
	}

	@Override
	protected String getResponseName() {
		return "contentStore";
	}
}
