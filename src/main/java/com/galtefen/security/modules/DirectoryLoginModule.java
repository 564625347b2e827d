/*
 * A JAAS login module that checks credentials with the directory manager and, on commit, hands the
 * matched user to JaasSecurityHandler to fill the subject. The login context calls initialize,
 * then login, then commit or abort, and later logout. The user field carries the result of login
 * over to commit. configuration() builds the JAAS configuration that maps each platform policy
 * name to this module as a single required entry.
 */
package com.galtefen.security.modules;

import com.galtefen.security.AuthenticationConstants;
import com.galtefen.security.callbacks.LoginPasswordCallback;
import com.galtefen.security.callbacks.RequestCallback;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdocportal.security.JaasSecurityHandler;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * The platform's login module: checks the login and password against the directory's users allowed to connect and
 * fills the subject with the user's principals. Without a login it is ignored (the caller stays anonymous).
 */
public class DirectoryLoginModule implements LoginModule {

	private Subject subject;

	private CallbackHandler callbackHandler;

	/**
	 * Set only by a successful login, and cleared by abort and logout. While it is null, commit
	 * adds nothing.
	 */
	private User user;

	/**
	 * @return the JAAS configuration mapping each policy of the platform to this module
	 */
	public static Configuration configuration() {
		AppConfigurationEntry[] entries = { new AppConfigurationEntry(DirectoryLoginModule.class.getName(),
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>()) };
		return new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				for (String policy : AuthenticationConstants.POLICIES) {
					if (policy.equals(name)) {
						return entries;
					}
				}
				// A name outside AuthenticationConstants.POLICIES gets null, so there are no
				// entries for it. Every policy name shares the one entries array.
				return null;
			}
		};
	}

	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
	}

	public boolean login() throws LoginException {
		LoginPasswordCallback credentials = new LoginPasswordCallback();
		try {
			// Any failure of the handler, checked or not, is rethrown as a LoginException that
			// carries its text.
			callbackHandler.handle(new Callback[] { credentials, new RequestCallback() });
		} catch (Exception e) {
			throw new LoginException(e.toString());
		}
		if (credentials.getLogin() == null) {
			// Returning false asks the login context to ignore this module, so a call without a
			// login stays anonymous and does not fail.
			return false;
		}
		User candidate = VDocManagers.getDirectoryManager().getUserByLogin(credentials.getLogin());
		// An unknown, anonymous or connection-forbidden user gets the same exception and message
		// as a missing or wrong password, so the failure does not show which check refused it.
		if (candidate == null || candidate.isAnonymous() || !candidate.isConnectionAllowed() || credentials.getPassword() == null
				|| !VDocManagers.getDirectoryManager().checkUserPassword(candidate, credentials.getPassword())) {
			throw new FailedLoginException("Login or password incorrect");
		}
		user = candidate;
		return true;
	}

	public boolean commit() {
		if (user == null) {
			return false;
		}
		JaasSecurityHandler.fillSubject(user.getLogin(), user, subject);
		return true;
	}

	public boolean abort() {
		user = null;
		return true;
	}

	public boolean logout() {
		// This clears every principal and public credential of the subject, including ones that
		// commit did not add.
		subject.getPrincipals().clear();
		subject.getPublicCredentials().clear();
		user = null;
		return true;
	}
}
