package com.galtefen.vdoc.ui.controller.resumable;

/**
 * A chunk posted by resumable.js: its number among the file's chunks, the file's identifier and name, and the
 * navigator and widget that receive the file.
 */
public class ResumableJsRequest {

	private final String navigatorId;

	private final String widgetId;

	private final String identifier;

	private final String filename;

	private final int chunkNumber;

	private final int totalChunks;

	public ResumableJsRequest(String navigatorId, String widgetId, String identifier, String filename, int chunkNumber, int totalChunks) {
		this.navigatorId = navigatorId;
		this.widgetId = widgetId;
		this.identifier = identifier;
		this.filename = filename;
		this.chunkNumber = chunkNumber;
		this.totalChunks = totalChunks;
	}

	public String getNavigatorId() {
		return navigatorId;
	}

	public String getWidgetId() {
		return widgetId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getFilename() {
		return filename;
	}

	public Integer getChunkNumber() {
		return chunkNumber;
	}

	public int getTotalChunks() {
		return totalChunks;
	}

	public boolean isFirstChunk() {
		return chunkNumber == 1;
	}
}
