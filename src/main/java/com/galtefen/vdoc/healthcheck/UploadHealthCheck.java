/*
 * Reports readiness of the directory at Constants.UPLOAD_DIR under the name upload, using the
 * shared existence, access and free-space probe.
 */
package com.galtefen.vdoc.healthcheck;

import com.galtefen.vdp.ui.framework.Constants;

import java.nio.file.Paths;

import javax.enterprise.context.ApplicationScoped;

import org.eclipse.microprofile.health.HealthCheckResponse;
import org.eclipse.microprofile.health.Readiness;

@Readiness
@ApplicationScoped
public class UploadHealthCheck extends DirectoryHealthCheck {

	@Override
	public HealthCheckResponse doCheck() {
		return directoryCheck(Paths.get(Constants.UPLOAD_DIR));
	}

	@Override
	protected String getResponseName() {
		return "upload";
	}
}
