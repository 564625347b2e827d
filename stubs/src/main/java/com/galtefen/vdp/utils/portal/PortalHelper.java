// Stand-in for the UI framework's portal helper: the HTTP request and Turbine data of a navigator
package com.galtefen.vdp.utils.portal;

import com.galtefen.vdp.ui.framework.foundation.Navigator;

import javax.servlet.http.HttpServletRequest;

import org.apache.turbine.util.RunData;

public class PortalHelper {

	public static HttpServletRequest getHttpServletRequest(Navigator navigator) {
		return navigator.getExecutionContext() == null ? null
				: (HttpServletRequest) navigator.getExecutionContext().getRequest().getNativeRequest();
	}

	/**
	 * @return null: the navigators of this program serve plain servlet requests, without Turbine data
	 */
	public static RunData getRunData(Navigator navigator) {
		return null;
	}
}
