/*
 * Authenticates web, mobile, WebDAV, SDK and REST requests through JAAS login contexts, builds a
 * Subject's principals and scope credentials from a directory user, and answers permission checks
 * against that Subject. The login path runs doLogin, which resets the session, calls the
 * configured authentication extensions before and after LoginContext.login, falls back to an
 * anonymous subject and then hands off to saveUserInSession. saveUserInSession stores the
 * LoginContext in the session under "PortalJaasLoginContext" and puts the UserAccount in a
 * thread-local slot named "userAccount"; getLoginContext, getCurrentSubject, isSysadmin and
 * hasPermission read that slot later. Logout reverses this by logging the context out, running
 * disconnect extensions and invalidating the session.
 */
package com.galtefen.vdocportal.security;

import com.galtefen.commons.exceptions.SDKExtensionException;
import com.galtefen.commons.om.Securable;
import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.dao.DaoThreadLocal;
import com.galtefen.dao.security.AbstractSecurityHandler;
import com.galtefen.dao.security.SecurityException;
import com.galtefen.security.AuthenticationConstants;
import com.galtefen.security.AuthenticationErrorMessage;
import com.galtefen.security.SecurityTools;
import com.galtefen.security.credentials.GeographicalCredential;
import com.galtefen.security.credentials.OrganizationalCredential;
import com.galtefen.security.handlers.LoginPasswordCallbackHandler;
import com.galtefen.security.handlers.ManualCallbackHandler;
import com.galtefen.security.handlers.RequestCallbackHandler;
import com.galtefen.security.jdo.beans.Permission;
import com.galtefen.security.permissions.PortalObjectPermission;
import com.galtefen.security.principals.AllUsersPrincipal;
import com.galtefen.security.principals.AnonymousUserPrincipal;
import com.galtefen.security.principals.GroupPrincipal;
import com.galtefen.security.principals.SysAdminPrincipal;
import com.galtefen.security.principals.UserPrincipal;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.http.HttpHelper;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.LocalizationScope;
import com.galtefen.vdoc.directory.domain.OrganizationScope;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.resources.services.ResourcesServiceAccess;
import com.galtefen.vdocportal.portal2.PortalServiceAccess;
import com.galtefen.vdocportal.portal2.tree.PortalNode;
import com.galtefen.vdocportal.portal2.tree.PortalParameter;
import com.galtefen.vdocportal.services.jdo.JdoServiceAccess;
import com.galtefen.vdocportal.services.messages.MessageManagerAccess;
import com.galtefen.vdocportal.session.services.PortalSessionServiceAccess;
import com.galtefen.vdocportal.util.ThreadLocalHelper;
import com.galtefen.vdocportal.util.services.template.LocatorService;

import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.message.AuthException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.turbine.services.resources.TurbineResources;
import org.apache.turbine.services.rundata.DefaultTurbineRunData;
import org.apache.turbine.services.security.TurbineSecurity;
import org.apache.turbine.services.security.UserAccount;
import org.apache.turbine.util.RunData;

/**
 * This class provides methods to emulate the turbine security behaviour. It uses Jaas to get and
 * check permissions.
 *
 */
public class JaasSecurityHandler extends AbstractSecurityHandler {

	private static final Logger LOG = Logger.getLogger(JaasSecurityHandler.class);

	/**
	 * Construct a Jaas Subject from a user account.
	 * 
	 * @param uac
	 * @return the subject of the account's user
	 */
	public static Subject getSubject(UserAccount uac) {
		// The account's user is turned into a Subject through the User overload, so the same
		// cached subject is reused; any failure, including a null account, is logged and rethrown
		// as a SecurityException naming the login or "null".
		Subject s = null;
		try {
			User user = uac.getUser();
			s = getSubject(user);
		} catch (Exception e) {
			LOG.error(e);
			throw new SecurityException("unable to get subject for user " + (uac != null ? uac.getLogin() : "null"), e);
		}
		return s;
	}

	/**
	 * Returns the Subject cached on the user, building and caching one on first call, so
	 * principals are computed once per user object; a null user yields null.
	 */
	public static Subject getSubject(final User theUser) {
		if (theUser == null) {
			return null;
		}
		// A subject already held by the user is returned unchanged, even if the user's groups or
		// scopes changed after it was built.
		Subject subject = theUser.getSubject();
		if (subject == null) {
			subject = new Subject();
			fillSubject(theUser.getLogin(), theUser, subject);
			theUser.setSubject(subject);
		}
		return subject;
	}

	/**
	 * Converts the persistence-layer user to its directory counterpart before building or reusing
	 * the subject.
	 */
	public static Subject getSubject(final com.galtefen.directory.jdo.beans.User theUser) {
		return getSubject(theUser.getEjbUser());
	}

	/**
	 * Adds principals by login: exactly "anonymous" gives only an AnonymousUserPrincipal, exactly
	 * "sysadmin" gives only a SysAdminPrincipal, and any other login with a non-null user gives
	 * AllUsers, User, group principals and scope credentials. Another login with a null user, or a
	 * null name or subject, adds nothing.
	 */
	public static void fillSubject(final String userName, final User user, final Subject subject) {
		if (userName == null || subject == null) {
			return;
		}
		if (userName.equals("anonymous")) {
			final AnonymousUserPrincipal aup = new AnonymousUserPrincipal();
			subject.getPrincipals().add(aup);
		} else if (userName.equals("sysadmin")) {
			final SysAdminPrincipal sysadminPrincipal = new SysAdminPrincipal();
			subject.getPrincipals().add(sysadminPrincipal);
		} else if (user != null) {
			final AllUsersPrincipal aup = new AllUsersPrincipal();
			subject.getPrincipals().add(aup);
			// The UserPrincipal is named by the external native id, which getUser later uses as
			// the key to load the persistent user back.
			final UserPrincipal principal = new UserPrincipal(user.getExternalNativeId());
			subject.getPrincipals().add(principal);
			final Collection groups = user.getParents();
			addGroupPrincipals(subject, groups);
			// geographical & organizational scopes
			addScopeCredentials(subject, user);
		}
	}

	/**
	 * Adds one public credential per geographical scope and one per organizational scope, each
	 * carrying the path computed from the scope target and its heritable flag. These credential
	 * types are the ones removed by class in doLogin and saveUserInSession before a subject is
	 * refilled.
	 */
	private static void addScopeCredentials(Subject subject, User u) {
		Collection scopes = u.getGeographicalScopes();
		Collection credentials = subject.getPublicCredentials();
		if (scopes != null && !scopes.isEmpty()) {
			Iterator it = scopes.iterator();
			while (it.hasNext()) {
				LocalizationScope s = (LocalizationScope) it.next();
				String scopePath = Permission.computePath(s.getLocalization().getNativeObject());
				GeographicalCredential gc = new GeographicalCredential(scopePath, s.isHeritable());
				credentials.add(gc);
			}
		}
		scopes = u.getOrganizationalScopes();
		if (scopes != null && !scopes.isEmpty()) {
			Iterator it = scopes.iterator();
			while (it.hasNext()) {
				OrganizationScope s = (OrganizationScope) it.next();
				String scopePath = Permission.computePath(s.getOrganization().getNativeObject());
				OrganizationalCredential oc = new OrganizationalCredential(scopePath, s.isHeritable());
				credentials.add(oc);
			}
		}
	}

	/**
	 * Walks the user's parent groups depth first, adding a GroupPrincipal for each group id not
	 * already on the subject, so a group reached through several parents appears once. Recursion
	 * into a group's parents happens whether or not the group was already present.
	 */
	private static void addGroupPrincipals(final Subject subject, final Collection groups) {
		if (null != groups) {
			final Iterator it = groups.iterator();
			Group grpToAdd = null;
			while (it.hasNext()) {
				grpToAdd = (Group) it.next();
				if (grpToAdd != null) {
					// The current group principals are re-read on each group, so principals added
					// by earlier iterations or recursive calls count when checking for a duplicate
					// name.
					final Collection subjectGroupPrincipals = subject.getPrincipals(GroupPrincipal.class);
					final Iterator itGrp = subjectGroupPrincipals.iterator();
					boolean groupFound = false;
					while (itGrp.hasNext()) {
						final GroupPrincipal grpPrincipal = (GroupPrincipal) itGrp.next();
						if (grpPrincipal.getName().equals(grpToAdd.getExternalNativeId())) {
							groupFound = true;
						}
					}
					if (!groupFound) {
						subject.getPrincipals().add(new GroupPrincipal(grpToAdd.getExternalNativeId()));
					}
					addGroupPrincipals(subject, grpToAdd.getParents());
				}

			}
		}
	}

	/**
	 * Get a userFrom a Jaas subject
	 * 
	 * @param subject
	 * @return the user from a jaas subject.
	 */
	public static User getUser(Subject subject) {
		// Resolves the user by principal type in a fixed priority: sysadmin first, then a named
		// user, then anonymous, so a subject holding several of these kinds maps to the first
		// match; a subject with none of them yields null.
		if (subject == null) {
			return null;
		}
		if (!subject.getPrincipals(SysAdminPrincipal.class).isEmpty()) {
			return VDocManagers.getDirectoryManager().getSysadmin();
		} else if (!subject.getPrincipals(UserPrincipal.class).isEmpty()) {
			// there is a user in the given subject
			final PersistenceManager pm = JdoServiceAccess.getPersistenceManager();
			try {
				// Only the first UserPrincipal is used; its name is the id that fillSubject
				// stored, looked up through a fresh persistence manager that the finally block
				// always closes.
				final UserPrincipal userPrincipal = subject.getPrincipals(UserPrincipal.class).iterator().next();
				final com.galtefen.directory.jdo.beans.User jdoUser = (com.galtefen.directory.jdo.beans.User) JdoServiceAccess
						.getObject(pm, userPrincipal.getName());
				// An id with no stored user yields null rather than an exception.
				if (jdoUser == null) {
					return null;
				} else {
					return jdoUser.getEjbUser();
				}
			} finally {
				pm.close();
			}
		} else if (!subject.getPrincipals(AnonymousUserPrincipal.class).isEmpty()) {
			return VDocManagers.getDirectoryManager().getAnonymous();
		}

		return null;
	}

	/**
	 * Perform a standard turbine/vdocPortal login.
	 */
	public static UserAccount doTurbineLogin(final RunData data) throws SecurityException {

		// retrieve application policy
		String applicationPolicy = AuthenticationConstants.getPortalApplicationPolicy();

		// The policy is switched only when a servlet request exists; without one the portal policy
		// is kept.
		if (data.getRequest() != null) {

			// The path below the context root decides the policy; for example with context "/ctx"
			// and URI "/ctx/mobile/home" the remainder "/mobile/home" starts with "/mobile", so
			// the mobile policy is used.
			String requestURL = data.getRequest().getRequestURI()
					.substring(data.getRequest().getContextPath().length());

			if (requestURL.startsWith("/mobile")) {
				applicationPolicy = AuthenticationConstants.getMobileApplicationPolicy();
			}
		}

		// return login context
		return doLogin(applicationPolicy, data.getRequest(), data, "web");
	}

	/**
	 * WebDAV login uses its own policy and passes no RunData, so saveUserInSession stores the
	 * account in the session attribute "portalUserAccount".
	 */
	public static UserAccount doDavLogin(final HttpServletRequest request) throws SecurityException {

		// retrieve application policy
		String applicationPolicy = AuthenticationConstants.getDavApplicationPolicy();

		// return login context
		return doLogin(applicationPolicy, request, null, "webdav");
	}

	/**
	 * SDK login also has no RunData; its protocol "sdk" makes doLogin drop the session's
	 * logged-out marker first.
	 */
	public static UserAccount doSdkLogin(final HttpServletRequest request) throws SecurityException {

		// retrieve application policy
		String applicationPolicy = AuthenticationConstants.getSdkApplicationPolicy();

		// return login context
		return doLogin(applicationPolicy, request, null, "sdk");
	}

	/**
	 * Runs a complete login for one protocol and returns the resulting UserAccount, or null when a
	 * LoginException escapes. The order matters: an existing context is logged out first, the
	 * session maps are reset, extensions are created against the callback handler before the
	 * LoginContext is stored, and the account is saved only after the subject has at least
	 * anonymous principals.
	 */
	private static UserAccount doLogin(String applicationPolicy, final HttpServletRequest request, final RunData data,
			final String protocol) throws SecurityException {

		// if login context is already initialize : try to logout
		if (request.getSession().getAttribute("PortalJaasLoginContext") != null) {
			// Logging out invalidates the current session, so the request.getSession() calls that
			// follow work on a fresh session.
			doLogout(request, data);
		}

		if ("sdk".equals(protocol)) {
			request.getSession().removeAttribute("LOGGED_OUT.persistent");
		}

		// reinit session map
		final Iterator keys = TurbineResources.getKeys("vdocportal.application");
		// Every "vdocportal.application" key ending in ".sessionMap" yields a session attribute
		// holding a new empty map. The attribute name is the key cut at its last index of
		// character code 46, followed by a period and the configured value of that key.
		while (keys.hasNext()) {
			final String key = (String) keys.next();
			if (key.endsWith(".sessionMap")) {
				String attKey = key.substring(0, key.lastIndexOf(46)).concat(".");
				attKey = attKey.concat(TurbineResources.getString("vdocportal.application.".concat(key)));
				request.getSession().setAttribute(attKey, new HashMap());
			}

		}

		try {
			// The request-based handler is shared by the extensions and the LoginContext, so both
			// see the same callbacks for this protocol.
			final CallbackHandler callbackHandler = new RequestCallbackHandler(request, protocol);
			// calling pre-auth extensions
			final Collection authenticationExtensions = getExtensions(callbackHandler, data, null);
			LoginContext lc = null;
			try {
				// Any failure building the context, such as an unknown policy name, becomes a
				// SecurityException rather than a null return.
				lc = new LoginContext(applicationPolicy, new Subject(), callbackHandler);
			} catch (Exception e) {
				LOG.error("Error reading login configuration file", e);
				throw new SecurityException("Error reading login configuration file", e);
			}
			// set logincontext in the session
			request.getSession().setAttribute("PortalJaasLoginContext", lc);
			// authenticate

			boolean extensionResult = fireExtensionOnBeforeAuthenticate(authenticationExtensions);
			// When the before-authenticate event returns false, login is skipped and the subject
			// is later filled as anonymous.
			if (extensionResult) {

				// test for webdav authentication
				if (request.getSession().getAttribute("PortalDAVConnectedUser") == null) {
					// authenticate using login context
					try {
						// A failed login is only logged, leaving the subject empty so the
						// anonymous fallback below applies instead of aborting.
						lc.login();
					} catch (LoginException ex) {
						LOG.debug("Authentication failed");
					}
				}

			}
			if (lc == null) {
				throw new SecurityException("Error when authenticating : unable to initialize login context");
			}

			// Anonymous principals are added when extensions refused, when login was skipped
			// because a WebDAV user is already in the session, or when login added no principals.
			if (!extensionResult || (lc.getSubject().getPrincipals() == null) || lc.getSubject().getPrincipals().isEmpty()) {
				fillSubject("anonymous", null, lc.getSubject());
			}
			// The first save passes unlock as true, so a successfully authenticated user's lock
			// and attempt counter are reset and the last visit date updated.
			UserAccount uac = saveUserInSession(lc, request, data, protocol, true);
			// firing extension after authentication method
			extensionResult = fireExtensionOnAfterAuthenticate(authenticationExtensions);

			// After an extension rejects the authenticated user, principals and scope credentials
			// are stripped and the session is saved again as anonymous, with unlock false; the
			// first save has already run by then.
			if (!extensionResult) {
				// an extension rejected the authentication:
				// reset the subject to anonymous.
				lc.getSubject().getPrincipals().removeAll(lc.getSubject().getPrincipals());
				lc.getSubject().getPublicCredentials().removeAll(lc.getSubject().getPublicCredentials(GeographicalCredential.class));
				lc.getSubject().getPublicCredentials().removeAll(lc.getSubject().getPublicCredentials(OrganizationalCredential.class));
				fillSubject("anonymous", null, lc.getSubject());
				uac = saveUserInSession(lc, request, data, protocol, false);
			}
			// Extensions are released only on the normal path; the exception branches below return
			// or throw without releasing them.
			SDKExtensionHelper.releaseExtensions(authenticationExtensions);
			return uac;
		} catch (final LoginException e) {
			// bad logins will fail and an exception will be thrown.
			LOG.info(e);
			return null;
		} catch (Exception e) {
			LOG.error(e);
			throw new SecurityException("Error when authenticating", e);
		}

	}

	/**
	 * Authenticates a REST request and returns the directory user directly, storing nothing in the
	 * session. AuthException and FailedLoginException are rethrown as SecurityException with their
	 * message, while any other LoginException is treated as every module ignoring the request and
	 * falls back to anonymous.
	 */
	public static User doRestLogin(final HttpServletRequest request) throws SecurityException {

		// retrieve application policy
		String applicationPolicy = AuthenticationConstants.getPortalApplicationPolicy();

		final CallbackHandler callbackHandler = new RequestCallbackHandler(request, "rest");
		LoginContext lc = null;
		try {
			lc = new LoginContext(applicationPolicy, new Subject(), callbackHandler);
		} catch (Exception e) {
			LOG.error("Error reading login configuration file", e);
			throw new SecurityException("Error reading login configuration file", e);
		}

		// authenticate using login context
		try {
			lc.login();
		} catch (AuthException e) {
			LOG.debug("Authentication failed : " + e.getMessage());
			throw new SecurityException(e.getMessage(), e);
		} catch (FailedLoginException e) {
			LOG.debug("Authentication failed : " + e.getMessage());
			throw new SecurityException(e.getMessage(), e);
		} catch (LoginException e) {
			LOG.debug("All login modules are ignored, login anonymous user", e);
		}

		// An empty subject after login becomes anonymous, so getUser below then returns the
		// anonymous user instead of null.
		if ((lc.getSubject().getPrincipals() == null) || lc.getSubject().getPrincipals().isEmpty()) {
			fillSubject("anonymous", null, lc.getSubject());
		}

		return getUser(lc.getSubject());
	}

	/**
	 * Instantiates the extension classes named under
	 * "com.galtefen.vdoc.sdk.security.AuthenticationExtensions", passing each constructor the
	 * callback handler, RunData and UserAccount in that order; doLogin passes a null account
	 * because none exists before authentication.
	 */
	private static Collection getExtensions(final CallbackHandler callbackHandler, final RunData data, final UserAccount uac)
			throws SDKExtensionException {
		final Collection extensionNames = SDKExtensionHelper.getExtensionNames(TurbineResources
				.getStringArray("com.galtefen.vdoc.sdk.security.AuthenticationExtensions"));
		return SDKExtensionHelper.getExtensionClasses(extensionNames, new Class[] { CallbackHandler.class,
				RunData.class, UserAccount.class }, new Object[] { callbackHandler, data, uac });
	}

	/**
	 * Run onBeforeAuthenticate extension on extensions
	 * 
	 * @param authenticationExtensions
	 * @return
	 * @throws SDKExtensionException
	 */
	private static boolean fireExtensionOnBeforeAuthenticate(final Collection authenticationExtensions)
			throws SDKExtensionException {
		// Its boolean result decides in doLogin whether LoginContext.login is attempted at all.
		return SDKExtensionHelper.fireBooleanEvent(authenticationExtensions, "onBeforeAuthenticate", null, null);
	}

	/**
	 * Run onAfterAuthenticate extension on extensions
	 * 
	 * @param authenticationExtensions
	 * @return
	 * @throws SDKExtensionException
	 */
	private static boolean fireExtensionOnAfterAuthenticate(final Collection authenticationExtensions)
			throws SDKExtensionException {
		// Its boolean result decides in doLogin whether the authenticated subject is kept or reset
		// to anonymous.
		return SDKExtensionHelper.fireBooleanEvent(authenticationExtensions, "onAfterAuthenticate", null, null);
	}

	/**
	 * Run onDisconnect extension
	 * 
	 * @param authenticationExtensions
	 * @throws SDKExtensionException
	 */
	private static void fireExtensionOnDisconnect(final Collection authenticationExtensions)
			throws SDKExtensionException {
		SDKExtensionHelper.fireVoidEvent(authenticationExtensions, "onDisconnect", null, null);
	}

	/**
	 * Run onDisconnect extensions
	 * 
	 * @param request
	 * @param protocol
	 * @param data
	 * @param uac
	 * @throws SDKExtensionException
	 */
	public static void runDisconnectExtensions(final HttpServletRequest request, final String protocol, final RunData data,
			final UserAccount uac) throws SDKExtensionException {
		// Extensions for disconnect get a manual callback handler built from the request and
		// protocol with no credentials, and the account that is being logged out.
		final CallbackHandler callbackHandler = new ManualCallbackHandler(request, protocol, null, null);
		final Collection authenticationExtensions = getExtensions(callbackHandler, data, uac);
		fireExtensionOnDisconnect(authenticationExtensions);
		// releasing SDK extensions
		SDKExtensionHelper.releaseExtensions(authenticationExtensions);
	}

	/**
	 * Save the user in the session. Put a userAccount in the RunData and in the session too.
	 * 
	 * @param user
	 * @param data
	 * @throws Exception
	 */
	public static UserAccount saveUserInSession(final User user, final HttpServletRequest request, final RunData data,
			final String protocol) throws Exception {
		// authenticate using login context
		LoginContext lc = (LoginContext) request.getSession().getAttribute("PortalJaasLoginContext");
		// Without a stored context, one is created for the portal policy with no callback handler
		// and stored, so this overload can log in a user who never went through doLogin.
		if (lc == null) {
			// No loginContext has been set.
			LOG.info("Authenticating with empty session");
			lc = new LoginContext(AuthenticationConstants.getPortalApplicationPolicy(), new Subject());
			request.getSession().setAttribute("PortalJaasLoginContext", lc);
		}
		// fill subject
		lc.getSubject().getPrincipals().clear();
		lc.getSubject().getPublicCredentials().removeAll(lc.getSubject().getPublicCredentials(GeographicalCredential.class));
		lc.getSubject().getPublicCredentials().removeAll(lc.getSubject().getPublicCredentials(OrganizationalCredential.class));
		fillSubject(user.getLogin(), user, lc.getSubject());
		// unlock is false here, so saving a user this way never touches the lock state or the last
		// visit date.
		return saveUserInSession(lc, request, data, protocol, false);
	}

	/**
	 * Save the user in the session and the run data.
	 * 
	 * @param lc
	 *            the LoginContext
	 * @param request
	 *            the HttpServletRequest
	 * @param data
	 *            the RunData
	 * @param protocol
	 * @throws Exception
	 */
	public static UserAccount saveUserInSession(final LoginContext lc, final HttpServletRequest request,
			final RunData data, final String protocol, final boolean unlock) throws Exception {
		// Turns the subject's user into a UserAccount and, only when both exist, finishes the
		// session: special-error redirects for anonymous accounts, unlocking, the logged-in flag,
		// password alerts, session attributes, the thread-local slot and the RunData or session
		// copy. When either is null the account is returned without any of these side effects.
		boolean showPasswordError = false;
		final User user = getUser(lc.getSubject());
		final UserAccount uac = TurbineSecurity.getUserAccount(user);

		// if something failed during login, then the user account is null.
		// check if error message is not null
		if ((uac != null) && (user != null)) {

			// check if there is any special message
			if (uac.isAnonymous()) {
				// An anonymous result may come from a failed login whose modules recorded an
				// error; only the newest message is inspected.
				final AuthenticationErrorMessage errorMessage = getAuthenticationErrorMessage(request);
				if ((errorMessage != null) && (errorMessage.isSpecial())) {
					doSpecificErrorsRedirection(data, errorMessage);
				}
			}

			if (!user.isAnonymous()) {
				// update user last visite date
				try {
					// For a non-sysadmin the unlock and last-visit update always run when unlock
					// is true; for the sysadmin they run only if it is locked or has attempts
					// above zero. For example a sysadmin with 0 attempts and no lock is left
					// untouched.
					if (unlock && (!user.isSysadmin() || user.isLocked() || (user.getLoginAttempts() != null && user
							.getLoginAttempts() > 0))) {
						unlockUser(user, true);
					}
				} catch (Exception e) {
					// A failure to save the unlock is logged and the login still succeeds.
					LOG.error(
							"Unable to modify user " + user.getLogin() + " last visite : " + e.getMessage(), e);
				}
				uac.setLoggedIn(true);

				// password alert
				if (user.passwordAlert() && protocol.equals("web")) {
					showPasswordError = true;
				}
			}

			// A password put on the request during authentication is copied to the user in decoded
			// form for later use in the session.
			if (request.getAttribute("JaasUserAccountSessionPassword") != null) {
				user.setPasswordDecoded((String) request.getAttribute("JaasUserAccountSessionPassword"));
			}

			request.getSession().setAttribute("RemoteAddr", request.getRemoteAddr());
			request.getSession().setAttribute("Protocol", protocol);
			uac.setLoginContext(lc);
			// refresh sessions in thread local
			DaoThreadLocal.init();
			ThreadLocalHelper.setObject("userAccount", uac);
			// put the userAccount in the RunData & session
			if (data != null) {
				data.setUserAccount(uac);
				data.save();
			} else {
				request.getSession().setAttribute("portalUserAccount", uac);
			}
			// This attribute is also what makes a later doLogin skip LoginContext.login for a
			// WebDAV-connected session.
			request.getSession().setAttribute("PortalDAVConnectedUser", user);
			if (showPasswordError) {
				MessageManagerAccess.putError(data, "infos.login.passwordValidity",
						String.valueOf(user.getNbDaysPasswordIsStillValid()));
			}
		}
		return uac;
	}

	/**
	 * The sysadmin is replaced by the directory manager's sysadmin instance before saving, so the
	 * change lands on that instance and not on the copy passed in. The save uses saveNoEvents, so
	 * no change events are raised.
	 */
	public static void unlockUser(final User user, final boolean modifyLastVisitDate) {
		User userToModify = user;
		if (user.isSysadmin()) {
			userToModify = VDocManagers.getDirectoryManager().getSysadmin();
		}
		if (modifyLastVisitDate) {
			userToModify.setLastVisite(new Date());
		}
		userToModify.unlock();
		userToModify.saveNoEvents();
	}

	/**
	 * gets the last authentication error message. (if any !)
	 * 
	 * @return
	 */
	public static AuthenticationErrorMessage getAuthenticationErrorMessage(final HttpServletRequest request) {
		// Login modules append messages to a request attribute list; the last one is taken as the
		// most recent, and an absent or empty list gives null.
		final List errorMessages = (List) request.getAttribute("JaasAuthenticationErrorMessages");
		if ((errorMessages != null) && !errorMessages.isEmpty()) {
			return (AuthenticationErrorMessage) errorMessages.get(errorMessages.size() - 1);
		}
		return null;
	}

	private static void doSpecificErrorsRedirection(final RunData data, final AuthenticationErrorMessage errorMessage)
			throws Exception {
		// Without RunData there is no response to redirect, so API and WebDAV logins never
		// redirect here.
		if (data == null) {
			return;
		}
		// An expired password sends the browser to the password change action with the login as a
		// query parameter, provided the message carries a user; "_go" is removed so it does not
		// take over after the change.
		if (errorMessage.getMessage().equals("PasswordExpiredMessage")) {
			// redirect to password change form
			if (errorMessage.getUser() != null) {
				data.getParameters().setString("_uri", "%2FChangePassword");
				data.getParameters().remove("_go");
				data.getResponse().sendRedirect(
						LocatorService.getDynamicURITemplateAction(data, "ChangePassword",
								"ChangePasswordAction")
								+ "?userLogin=" + errorMessage.getUser().getLogin());
			}
		} else {
			// Reaching the session limit stores the user in the session for the warning page;
			// setting "session.loginPerUser.action.destroySession" to 1 chooses the page offering
			// to destroy a session, any other value the plain warning.
			if (errorMessage.getMessage().equals("SessionLimitReachedMessage")) {
				data.getRequest().getSession().setAttribute("TempUserSession", errorMessage.getUser());
				final int destroy = TurbineResources.getInt("session.loginPerUser.action.destroySession", 0);
				if (destroy == 1) {
					data.getResponse().sendRedirect(
							LocatorService.getDynamicURITemplateAction(data, "WarningDestroySession",
									"WarningDestroySessionAction"));
				} else {
					data.getResponse().sendRedirect(
							LocatorService.getDynamicURITemplateAction(data, "WarningSessionMaxNumber",
									"WarningSessionMaxNumber"));
				}
			} else if (errorMessage.getMessage().equals("RedirectCaptchaAuthentication")) {
				// redirect to captcha unlock authentication
				final int serverPort = data.getRequest().getServerPort();
				String strServerPort = "";
				// The port is omitted only when it is 80; for example a request on port 8443 gives
				// ":8443", and a request on 443 also gets ":443" appended.
				if (serverPort != 80) {
					strServerPort = ":" + String.valueOf(serverPort);
				}
				final String baseURL = data.getRequest().getScheme() + "://" + data.getRequest().getServerName()
						+ strServerPort + data.getRequest().getContextPath() + "/";
				final String unlockUrl = baseURL + "navigation?class=authenticationForm&method=unlock&AllowAnonymous=true";
				data.getResponse().sendRedirect(unlockUrl);
			}
		}
	}

	/**
	 * Verify user password.
	 * 
	 * @param login
	 * @param password
	 * @return the user if password is valid, null otherwise.
	 */
	public static User verifyUserPassword(final String login, final String password) {
		// Uses the portal policy and no request; see the four-argument overload for how the check
		// works.
		return verifyUserPassword(AuthenticationConstants.getPortalApplicationPolicy(), login, password);
	}

	/**
	 * Verify user password.
	 * 
	 * @param applicationPolicy
	 * @param login
	 * @param password
	 * @return the user if password is valid, null otherwise.
	 */
	public static User verifyUserPassword(String applicationPolicy, final String login, final String password) {
		// Delegates with a null request, so callback handlers get no request context.
		return verifyUserPassword(applicationPolicy, login, password, null);
	}

	/**
	 * Verify user password.
	 * 
	 * @param login
	 * @param password
	 * @return the user if password is valid, null otherwise.
	 */
	public static User verifyUserPassword(final String login, final String password, final HttpServletRequest request) {
		// Delegates with the portal policy and the given request.
		return verifyUserPassword(AuthenticationConstants.getPortalApplicationPolicy(), login, password, request);
	}

	/**
	 * Verify user password.
	 * 
	 * @param applicationPolicy
	 * @param login
	 * @param password
	 * @return the user if password is valid, null otherwise.
	 */
	public static User verifyUserPassword(String applicationPolicy, final String login, final String password,
			final HttpServletRequest request) {
		// Logs in with a throwaway LoginContext built on a login/password handler, so the session
		// and thread-local account are left unchanged. A successful check clears a lock or
		// non-zero attempt counter without updating the last visit date, and any LoginException
		// gives null.
		try {
			// try to login the user
			final LoginContext lc = new LoginContext(applicationPolicy, new LoginPasswordCallbackHandler(login,
					password, request));
			lc.login();
			final User user = getUser(lc.getSubject());
			if ((user != null)
					&& (user.isLocked() || (user.getLoginAttempts() != null && user.getLoginAttempts() > 0))) {
				unlockUser(user, false);
			}
			return user;
		} catch (LoginException e) {
			// bad logins will fail and an exception will be thrown.
			LOG.info("Unable to verify password : " + e.getMessage(), e);
			return null;
		}
	}

	public static boolean checkIfReconnectionNeeded(final HttpServletRequest request, final HttpServletResponse response) {
		// A request with no session always needs reconnection; passing false avoids creating a
		// session just to check.
		final HttpSession session = request.getSession(false);
		if (session == null) {
			return true;
		}
		// The standard and custom parameter-name lists are merged. A listed parameter forces
		// reconnection when it is non-blank and differs from the session attribute of the same
		// name, for example a value "fr" against a stored "en"; a blank parameter never forces it.
		final List parametersNamesList = ConfigurationHelper.getConfiguration().getList(
				"com.moovapps.reconnection.needed.parameters");
		parametersNamesList.addAll(ConfigurationHelper.getConfiguration().getList(
				"com.moovapps.reconnection.needed.parameters.custom"));

		final Iterator iterator = parametersNamesList.iterator();
		while (iterator.hasNext()) {
			final String parameterName = (String) iterator.next();
			final String parameter = request.getParameter(parameterName);
			if (StringUtils.isNotBlank(parameter) && !parameter.equals(session.getAttribute(parameterName))) {
				return true;
			}
		}
		// The OpenID Connect redirect path always needs reconnection; the url, state and nonce
		// saved in the session are copied onto the request, and the error
		// "process_authentication_session_lost" is set if the url is blank or state or nonce is
		// missing.
		if ((request.getPathInfo() != null) && request.getPathInfo().equals("/openid-connect-redirect")) {
			final String sessionUrl = (String) request.getSession().getAttribute("url");
			final Object sessionState = request.getSession().getAttribute("state");
			final Object sessionNonce = request.getSession().getAttribute("nonce");
			if (StringUtils.isBlank(sessionUrl) || (sessionState == null) || (sessionNonce == null)) {
				request.setAttribute("error", "process_authentication_session_lost");
			}
			request.setAttribute("url", sessionUrl);
			request.setAttribute("state", sessionState);
			request.setAttribute("nonce", sessionNonce);
			return true;
		}

		return false;
	}

	/**
	 * Disconnect.
	 * 
	 * @param request
	 *            the HttpServletRequest, to get user session.
	 */
	public static void doLogout(final HttpServletRequest request, final RunData data) {
		// Logs out the stored context, runs disconnect extensions, then invalidates the session
		// and opens a new one carrying over selected attributes. Nothing happens when no context
		// is stored, and every failure is only logged.
		try {
			HttpSession session = request.getSession();
			final LoginContext lc = (LoginContext) session.getAttribute("PortalJaasLoginContext");
			if (lc != null) {
				lc.logout();
				runDisconnectExtensionsFromRequest(request, data);
				// The attributes to keep are read before processLogout, because an invalidated
				// session no longer allows reading its attributes.
				final Map attributes = getSessionAttributesToResetOnLogout(session);
				cleanRunData(data, session);
				processLogout(session);
				// A new session replaces the invalidated one, and Turbine's RunData is pointed at
				// it so later code in this request does not use the dead session.
				session = request.getSession();
				if (data != null) {
					((DefaultTurbineRunData) data).setSession(session);
				}
				final Iterator iterator = attributes.entrySet().iterator();
				while (iterator.hasNext()) {
					final Map.Entry entry = (Map.Entry) iterator.next();
					session.setAttribute((String) entry.getKey(), entry.getValue());
				}
			}
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * Logout for a session outside a request, such as one ending on its own: no RunData is cleaned
	 * and no attributes are carried into a new session.
	 */
	public static void doLogout(final HttpSession session) {
		try {
			final LoginContext lc = (LoginContext) session.getAttribute("PortalJaasLoginContext");
			if (lc != null) {
				lc.logout();
				runDisconnectExtensionsFromSession(session);
				processLogout(session);
			}
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * The protocol and account saved by saveUserInSession are read back from the session so
	 * extensions are told who is disconnecting and how.
	 */
	private static void runDisconnectExtensionsFromRequest(final HttpServletRequest request, final RunData data) {
		final HttpSession session = request.getSession();
		runDisconnectExtensions(request, (String) session.getAttribute("Protocol"), data,
				(UserAccount) session.getAttribute("portalUserAccount"));
	}

	/**
	 * Without a request, the protocol comes from the session service by session id and the
	 * callback handler gets a null request.
	 */
	private static void runDisconnectExtensionsFromSession(final HttpSession session) {
		runDisconnectExtensions(null, PortalSessionServiceAccess.getProtocol(session.getId()), null,
				(UserAccount) session.getAttribute("portalUserAccount"));
	}

	/**
	 * The marker is written before invalidation so anything observing the session's attributes at
	 * invalidation sees it as logged out; the DAO thread state is cleared with it.
	 */
	private static void processLogout(final HttpSession session) {
		// mark the session as logged out before invalidating it
		session.setAttribute("LOGGED_OUT.persistent", "1");
		DaoThreadLocal.clear();
		session.invalidate();
	}

	/**
	 * Selects attributes whose name, from its first character code 46 onward, starts with
	 * ".persistent", plus "Protocol", plus "redirectUrl" when "KeepRedirectUrl" holds Boolean
	 * true. For example "LOGGED_OUT.persistent" is kept, while an attribute whose name starts at
	 * that character is not, since its index is 0.
	 */
	private static Map getSessionAttributesToResetOnLogout(final HttpSession session) {
		boolean keepRedirectUrl = false;
		final Object strKeepRedirectUrl = session.getAttribute("KeepRedirectUrl");

		if (strKeepRedirectUrl instanceof Boolean) {
			keepRedirectUrl = Boolean.valueOf(strKeepRedirectUrl.toString());
		}
		final Enumeration attrEnum = session.getAttributeNames();
		final Map attributes = new HashMap();
		while (attrEnum.hasMoreElements()) {
			final String name = (String) attrEnum.nextElement();
			if ((name.indexOf(46) > 0 && name.substring(name.indexOf(46)).startsWith(".persistent"))
					|| name.equals("Protocol") || (keepRedirectUrl && name.equals("redirectUrl"))) {
				attributes.put(name, session.getAttribute(name));
			}
		}

		return attributes;
	}

	/**
	 * Detaching the LoginContext from the account before clearing RunData stops a stale account
	 * object from still giving access to the logged-out subject.
	 */
	private static void cleanRunData(final RunData data, final HttpSession session) {
		if (data != null) {
			final UserAccount uac = data.getUserAccountFromSession();
			if (uac != null) {
				uac.setLoginContext(null);
			}
			data.setUserAccount(null);
			data.save();
		}
	}

	/**
	 * For context "/app" the matches are "/app", "/app/", "/app/portal", "/app/portal/" and
	 * "/app/index.jsp"; "/app/portal/x" does not match.
	 */
	public static boolean isDefaultUrl(final String contextPath, final String uri) {
		return uri.equals(contextPath)
				|| uri.equals(contextPath + "/")
				|| uri.equals(contextPath + "/portal")
				|| uri.equals(contextPath + "/portal/")
				|| uri.equals(contextPath + "/index.jsp");
	}

	/**
	 * Standard redirections process. This will try to redirect to default template specified in turbine
	 * resources.
	 */
	public static void doStandardRedirection(final RunData data) {

		// Picks a redirect in priority order: an explicit "redirectTo" parameter if HttpHelper
		// allows it, otherwise a same-origin referer that is neither a default URL nor a login or
		// logout page. A non-anonymous user still without a redirect gets their portal homepage,
		// then the configured homepage template.
		final String redirectUrl = data.getParameters().getString("redirectTo", "");
		boolean redirectAllow = false;

		// check for origin redirection
		if (com.galtefen.vdp.utils.StringUtils.isNotEmpty(redirectUrl)) {
			final String serverUrl = ResourcesServiceAccess.getBaseUrl(data.getRequest());
			redirectAllow = HttpHelper.canRedirect(serverUrl, redirectUrl, data.getRequest().getContextPath());
		}

		// check for default redirection
		String referer = data.getRequest().getHeader("referer");
		try {
			if (referer != null) {
				// redirect only if referer is same that current url
				final URL refurl = new URL(referer);
				final URL url = new URL(data.getRequest().getRequestURL().toString());
				// Differing protocol, host or port drops the referer, so redirects stay on the
				// current server.
				if (!refurl.getProtocol().equals(url.getProtocol()) || !refurl.getHost().equals(url.getHost())
						|| (refurl.getPort() != url.getPort())) {
					referer = null;
				} else if (!refurl.getPath().startsWith(data.getContextPath())
						|| (referer.indexOf(TurbineResources.getString("action.logout")) >= 0)
						|| (referer.indexOf(TurbineResources.getString("action.login")) >= 0)
						|| (referer.indexOf("action/WarningDestroySessionAction") >= 0)) {
					referer = null;
				} else {
					// Relativizing a URI against itself gives an empty URI, so the referer is
					// reduced to its path alone, dropping scheme, host and query.
					final URI uri = new URI(referer);
					referer = uri.getPath() + uri.relativize(uri);
				}
			}

			if ((redirectUrl.length() > 0) && redirectAllow) {
				data.setRedirectURI(redirectUrl);
			} else if ((referer != null) && !isDefaultUrl(data.getRequest().getContextPath(), referer)) {
				data.setRedirectURI(referer);
			}
		} catch (Exception e) {
			LOG.info("Error when redirecting : " + e.getMessage(), e);
		}

		try {
			// Anonymous users, and users who already have a redirect from the steps above, keep
			// what was chosen.
			if (!data.getUserAccountFromSession().isAnonymous()
					&& ((data.getRedirectURI() == null) || (data.getRedirectURI().length() == 0))) {
				boolean found = false;
				// try to redirect to user homepage
				try {
					final PortalNode userPortalSet = PortalServiceAccess.getUserPortalSet();
					if (null != userPortalSet) {
						final PortalParameter parameter = userPortalSet.getParameter("homepageId");
						if ((null != parameter) && (null != parameter.getValue())) {
							final String id = parameter.getValue();
							if (null != id) {
								final PortalNode node = PortalServiceAccess.getNode(id);
								if (null != node) {
									// compute absolute dynamic URI
									String userHomepageUri = LocatorService.getDynamicURI(data, null, null, null, null);
									// When the base URI carries a session id, the node URI is
									// inserted one character before "jsessionid"; for example
									// "/ctx/portal;jsessionid=A1" with node URI "/home" gives
									// "/ctx/portal/home;jsessionid=A1".
									final int jsessionIndex = userHomepageUri.indexOf("jsessionid");
									if (jsessionIndex >= 0) {
										final String sLeft = userHomepageUri.substring(0, jsessionIndex - 1);
										final String sRight = userHomepageUri.substring(jsessionIndex - 1,
												userHomepageUri.length());
										userHomepageUri = sLeft.concat(node.getUri()).concat(sRight);
									} else {
										userHomepageUri = userHomepageUri.concat(node.getUri());
									}
									data.setRedirectURI(userHomepageUri);
									found = true;
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure while resolving the homepage is logged and leaves found false,
					// so the template homepage is used.
					LOG.error("failed to redirect to user homepage !", e);
				}
				// if no homepage found redirect to default index page
				if (!found) {
					data.setRedirectURI(LocatorService.getDynamicURITemplate(data,
							TurbineResources.getString("template.homepage")));
				}
			}
		} catch (JspException e) {
			LOG.error("Error when redirecting : " + e.getMessage(), e);
		}
	}

	/**
	 * Resolves the subject through the account that saveUserInSession put in the thread-local
	 * slot, so it is null on threads where no login was saved.
	 */
	public static Subject getCurrentSubject() {
		final LoginContext lc = getLoginContext();
		return lc != null ? lc.getSubject() : null;
	}

	public static LoginContext getLoginContext() {
		final UserAccount uac = (UserAccount) ThreadLocalHelper.getObject("userAccount");
		return uac == null ? null : (LoginContext) uac.getLoginContext();
	}

	/**
	 * @see com.galtefen.dao.security.AbstractSecurityHandler#isSysadmin(Object)
	 */
	protected boolean isSysadmin(final Object subject) {
		// A null subject defers to the thread-local account's sysadmin flag, and gives false when
		// no account is set; a non-null argument is cast to Subject and checked for a
		// SysAdminPrincipal.
		if (subject == null) {
			UserAccount uac = (UserAccount) ThreadLocalHelper.getObject("userAccount");
			if (uac != null) {
				return uac.isSysAdmin();
			}
		} else {
			final Set principals = ((Subject) subject).getPrincipals(SysAdminPrincipal.class);
			if ((principals != null) && (principals.size() > 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks class-level rights: sysadmins and classes not implementing Securable are always
	 * granted, a missing current subject is denied, and a non-Subject key raises
	 * SecurityException. Any other exception is wrapped in a SecurityException naming the class.
	 */
	public boolean hasPermission(final Object key, final byte actions, final Class permClass, final Object securityContext)
			throws SecurityException {
		try {
			if (isSysadmin(key) || !Securable.class.isAssignableFrom(permClass)) {
				return true;
			}
			boolean hasPermission = false;
			Object subject = key;
			if (subject == null) {
				subject = getCurrentSubject();
				if (subject == null) {
					LOG.error("No subject was found, so there is no authorization");
					return hasPermission;

				}
			}
			if (!(subject instanceof Subject)) {
				throw new SecurityException("you must provide a jaas subject to test permissions");
			}
			boolean acceptInstance = true;
			// A Boolean security context sets whether instance-level grants count; otherwise bit 1
			// in actions turns them off, so a mask such as 1 is checked only against class-level
			// grants.
			if (securityContext instanceof Boolean) {
				acceptInstance = (Boolean) securityContext;
			} else {
				if ((actions & 1) == 1) {
					acceptInstance = false;
				}
			}
			final java.security.Permission perm = new PortalObjectPermission(permClass, convertIntoJaasActions(actions),
					acceptInstance);
			hasPermission = SecurityTools.hasPermission((Subject) subject, perm);
			return hasPermission;
		} catch (SecurityException e) {
			LOG.error(e);
			throw e;
		} catch (Exception e) {
			final String message = "an error occured while testing permission for the class " + permClass;
			LOG.error(message + " : " + e);
			throw new SecurityException(message, e);
		}

	}

	/**
	 * Check if the given actions are granted on an object.
	 * 
	 * @param key
	 *            the jaas subject, or null for the current one
	 * @param actions
	 *            binary mask of the actions to check
	 * @param object
	 *            the object to check permission on
	 * @return true if the object is granted
	 * @throws SecurityException
	 *             if an error occurred during permission verification
	 */
	public boolean hasPermission(final Object key, final byte actions, final Object object) throws SecurityException {
		// Checks rights on one object, following the same sysadmin, Securable and subject rules as
		// the class overload, but building the permission from the instance itself.
		try {
			// here, we have an instance.
			if (isSysadmin(key) || !(object instanceof Securable)) {
				return true;
			}
			boolean hasPermission = false;
			Object subject = key;
			if (subject == null) {
				subject = getCurrentSubject();
				if (subject == null) {
					LOG.error("No subject was found, so there is no authorization");
					return hasPermission;

				}
			}
			if (!(subject instanceof Subject)) {
				throw new SecurityException("you must provide a jaas subject to test permissions");
			}
			java.security.Permission perm;
			perm = new PortalObjectPermission(object, convertIntoJaasActions(actions));
			hasPermission = SecurityTools.hasPermission((Subject) subject, perm);
			return hasPermission;
		} catch (SecurityException e) {
			LOG.error(e);
			throw e;
		} catch (Exception e) {
			final String message = "an error occured while testing permission for the object "
					+ (object == null ? "null" : object.getClass().getName());
			LOG.error(message + " : " + e);
			throw new SecurityException(message, e);
		}

	}

	/**
	 * Both getPermissions overloads always throw, so callers must use hasPermission with this
	 * handler.
	 */
	public byte getPermissions(Object subject, Object object) throws SecurityException {
		throw new SecurityException("getPermissions() is not yet implemented with Jaas Security");
	}

	public byte getPermissions(Object subject, Class permClass, Object securityContext) throws SecurityException {
		throw new SecurityException("getPermissions() is not yet implemented with Jaas Security");
	}

	/**
	 * Convert into jaas permissions, see how PortalObjectPermission is defining actions
	 * @param actions
	 * @return
	 */
	private String convertIntoJaasActions(final byte actions) {
		// Builds a comma-separated action list in a fixed order: bit 8 adds "read", bits 4, 1 and
		// 2 each add "write", and bit 16 adds "validate". For example 12 gives "read,write", 13
		// gives "read,write,write", and 0 gives an empty string.
		String s = "";
		boolean needComma = false;
		if ((actions & 8) == 8) {
			s = "read";
			needComma = true;
		}
		if ((actions & 4) == 4) {
			if (needComma) {
				s = s.concat(",");
			}
			s = s.concat("write");
			needComma = true;
		}
		if ((actions & 1) == 1) {
			if (needComma) {
				s = s.concat(",");
			}
			s = s.concat("write");
			needComma = true;
		}

		if ((actions & 2) == 2) {
			if (needComma) {
				s = s.concat(",");
			}
			s = s.concat("write");
			needComma = true;
		}

		if ((actions & 16) == 16) {
			if (needComma) {
				s = s.concat(",");
			}
			s = s.concat("validate");
		}
		return s;
	}

}
