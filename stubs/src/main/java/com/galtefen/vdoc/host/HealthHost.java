// Stand-in for the MicroProfile Health host of the application server: builds the responses and serves the @Readiness checks as JSON.
package com.galtefen.vdoc.host;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.microprofile.health.HealthCheck;
import org.eclipse.microprofile.health.HealthCheckResponse;
import org.eclipse.microprofile.health.HealthCheckResponse.State;
import org.eclipse.microprofile.health.HealthCheckResponseBuilder;
import org.eclipse.microprofile.health.spi.HealthCheckResponseProvider;

public class HealthHost extends HttpServlet implements HealthCheckResponseProvider {

	private static final long serialVersionUID = 1L;

	private final List<HealthCheck> checks;

	public HealthHost(List<HealthCheck> checks) {
		this.checks = checks;
		HealthCheckResponse.setResponseProvider(this);
	}

	@Override
	public HealthCheckResponseBuilder createResponseBuilder() {
		return new Builder();
	}

	/**
	 * Each GET gets the same report on every check given to the constructor, since the request is
	 * never read. A MicroProfile Health host instead picks the checks by path: /health/live runs
	 * the liveness checks, /health/ready the readiness checks and /health all of them.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		boolean up = true;
		JsonArrayBuilder array = Json.createArrayBuilder();
		for (HealthCheck check : checks) {
			HealthCheckResponse checkResponse = check.call();
			up &= checkResponse.getState() == State.UP;
			JsonObjectBuilder data = Json.createObjectBuilder();
			checkResponse.getData().ifPresent(map -> map.forEach((key, value) -> {
				if (value instanceof Boolean) {
					data.add(key, (Boolean) value);
				} else if (value instanceof Long) {
					data.add(key, (Long) value);
				} else {
					data.add(key, String.valueOf(value));
				}
			}));
			array.add(Json.createObjectBuilder().add("name", checkResponse.getName())
					.add("status", checkResponse.getState().name()).add("data", data));
		}
		response.setStatus(up ? 200 : 503);
		response.setContentType("application/json");
		response.getWriter().write(Json.createObjectBuilder().add("status", up ? "UP" : "DOWN").add("checks", array)
				.build().toString());
	}

	private static class Builder extends HealthCheckResponseBuilder {

		private String name;

		private State state = State.DOWN;

		private final Map<String, Object> data = new LinkedHashMap<>();

		@Override
		public HealthCheckResponseBuilder name(String name) {
			this.name = name;
			return this;
		}

		@Override
		public HealthCheckResponseBuilder withData(String key, String value) {
			data.put(key, value);
			return this;
		}

		@Override
		public HealthCheckResponseBuilder withData(String key, long value) {
			data.put(key, value);
			return this;
		}

		@Override
		public HealthCheckResponseBuilder withData(String key, boolean value) {
			data.put(key, value);
			return this;
		}

		@Override
		public HealthCheckResponseBuilder up() {
			return state(true);
		}

		@Override
		public HealthCheckResponseBuilder down() {
			return state(false);
		}

		@Override
		public HealthCheckResponseBuilder state(boolean up) {
			state = up ? State.UP : State.DOWN;
			return this;
		}

		@Override
		public HealthCheckResponse build() {
			return new HealthCheckResponse(name, state, data.isEmpty() ? Optional.empty() : Optional.of(new LinkedHashMap<>(data)));
		}
	}
}
