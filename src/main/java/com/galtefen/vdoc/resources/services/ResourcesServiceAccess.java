package com.galtefen.vdoc.resources.services;

import javax.servlet.http.HttpServletRequest;

public class ResourcesServiceAccess {

	/**
	 * @return scheme, host and port the request came to
	 */
	public static String getBaseUrl(HttpServletRequest request) {
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
	}
}
