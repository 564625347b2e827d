/*
 * Shared directory probe: directoryCheck starts the response as up and switches it to down on any
 * failing test, never back to up. It records whether the path exists, is readable and is writable,
 * plus the usable and total bytes of its file store.
 */
package com.galtefen.vdoc.healthcheck;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.microprofile.health.HealthCheckResponse;
import org.eclipse.microprofile.health.HealthCheckResponseBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DirectoryHealthCheck extends AbstractHealthCheck {

	private static final Logger LOGGER = LoggerFactory.getLogger(DirectoryHealthCheck.class);

	protected HealthCheckResponse directoryCheck(Path path) {
		HealthCheckResponseBuilder responseBuilder = HealthCheckResponse.named(getResponseName()).up();
		// A missing path skips every other test and reports only exist=false.
		if (Files.exists(path)) {
			responseBuilder.withData("exist", true);
			if (Files.isReadable(path)) {
				responseBuilder.withData("readable", true);
			} else {
				responseBuilder.withData("readable", false).down();
			}
			// Readable and writable are tested independently, so a readable but read-only
			// directory reports readable=true and writable=false, is down, and still gets its
			// sizes.
			if (Files.isWritable(path)) {
				responseBuilder.withData("writable", true);
			} else {
				responseBuilder.withData("writable", false).down();
			}
			try {
				FileStore fileStore = Files.getFileStore(path);
				responseBuilder.withData("free-size", fileStore.getUsableSpace());
				responseBuilder.withData("total-size", fileStore.getTotalSpace());
			} catch (IOException e) {
				// Failing to reach the file store marks down even if both access tests passed.
				responseBuilder.down();
				LOGGER.error("Can't get FileStore information", e);
			}
		} else {
			responseBuilder.withData("exist", false).down();
		}

		return responseBuilder.build();
	}

}
