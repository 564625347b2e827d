// Stand-in for the patched Turbine's RunData: turbine 2.3.3's members the platform uses, and the user account of the session
package org.apache.turbine.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.turbine.services.security.UserAccount;
import org.apache.turbine.util.parser.ParameterParser;

public interface RunData {

	ParameterParser getParameters();

	HttpServletRequest getRequest();

	HttpServletResponse getResponse();

	HttpSession getSession();

	String getRedirectURI();

	void setRedirectURI(String uri);

	String getContextPath();

	void save();

	UserAccount getUserAccountFromSession();

	void setUserAccount(UserAccount userAccount);
}
