/*
 * Turns a resumable.js chunk request into a ResumableJsRequest, rejecting missing, empty or
 * non-numeric parameters and out-of-range chunk numbers with BadRequestException.
 */
package com.galtefen.vdoc.ui.controller.resumable;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

import javax.ws.rs.BadRequestException;

/**
 * Reads a chunk's parameters (resumableChunkNumber, resumableTotalChunks, resumableIdentifier, resumableFilename,
 * navigatorId, widgetId) from the query string: the body is the chunk.
 */
public class ResumableJsRequestParser {

	public ResumableJsRequest parse(IExecutionContext.IRequest request) {
		// The numbers are checked first, so a bad count is reported before a missing name.
		int chunkNumber = number(request, "resumableChunkNumber");
		int totalChunks = number(request, "resumableTotalChunks");
		// chunkNumber must lie in 1 to totalChunks: chunk 3 of 2 is rejected, 2 of 2 accepted, and
		// a totalChunks of 0 rejects every chunk.
		if (chunkNumber < 1 || chunkNumber > totalChunks) {
			throw new BadRequestException("Invalid chunk number");
		}
		return new ResumableJsRequest(text(request, "navigatorId"), text(request, "widgetId"), text(request, "resumableIdentifier"),
				text(request, "resumableFilename"), chunkNumber, totalChunks);
	}

	/**
	 * Package-private so ResumableJsIdRequestParser shares it; null and empty both count as
	 * missing.
	 */
	static String text(IExecutionContext.IRequest request, String name) {
		String value = request.getParameter(name);
		if (value == null || value.isEmpty()) {
			throw new BadRequestException("Missing parameter " + name);
		}
		return value;
	}

	private static int number(IExecutionContext.IRequest request, String name) {
		try {
			// A missing value keeps its "Missing parameter" message; a present but non-numeric one
			// such as 2a becomes "Invalid parameter".
			return Integer.parseInt(text(request, name));
		} catch (NumberFormatException e) {
			throw new BadRequestException("Invalid parameter " + name);
		}
	}
}
