/*
 * Builds the id request from the required fileName parameter, which text rejects when missing or
 * empty.
 */
package com.galtefen.vdoc.ui.controller.resumable;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

public class ResumableJsIdRequestParser {

	public ResumableJsIdRequest parse(IExecutionContext.IRequest request) {
		return new ResumableJsIdRequest(ResumableJsRequestParser.text(request, "fileName"));
	}
}
