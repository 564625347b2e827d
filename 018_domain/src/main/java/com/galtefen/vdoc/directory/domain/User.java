/*
 * Represents a directory user on top of BaseUser. It adds lifecycle hooks for create, save and
 * delete, membership tests over groups, profiles, roles, organizations and localizations, and
 * password-expiry arithmetic driven by configuration keys. It also handles geographical and
 * organizational scopes that fall back to the user's organization until explicitly set. Transient
 * caches (ancestor groups, all profiles, creation permissions, security-test results) are built
 * lazily and reset through clearCache and the parent mutators. Two values are handed between
 * hooks: fireFieldsChanged snapshots field history for onAfterSave, and onAvatarChanged or
 * onBeforeDelete record the replaced avatar that onAfterSave or onAfterDelete then deletes.
 */
package com.galtefen.vdoc.directory.domain;

import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.helpers.ValidatorHelper;
import com.galtefen.vdoc.core.path.Node;
import com.galtefen.vdoc.directory.entities.UserEntity;
import com.galtefen.vdoc.mailing.domain.MailingList;
import com.galtefen.vdoc.portal.compatibility.CompatibilityServiceManager;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDirectoryLocalizationScope;
import com.galtefen.vdoc.sdk.interfaces.IDirectoryOrganizationScope;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IMailingList;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IRole;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class User extends BaseUser
implements IUser, Node {

	private static final long serialVersionUID = 1L;

	/**
	 * Lazily built set of every ancestor group; null means not yet computed. Being transient, it
	 * is not serialized and is rebuilt on the next getAllParents call.
	 */
	private transient Collection<IGroup> allParents;

	private transient Collection<IProfile> allProfiles;

	/**
	 * Creation permissions grouped by permission type; null until the first
	 * getCachedCreationPermission call loads every type at once.
	 */
	private transient Map<String,List<Permission>> cachedCreatePermissions;

	/**
	 * Returned by reference from getCachedSecurityTests so callers can store boolean results;
	 * emptied by clearCachedSecurityTests and clearCache.
	 */
	private transient Map<String,Boolean> cachedSecurityTests = new HashMap<String,Boolean>();

	/**
	 * Holds the object found by reflection in getNativeObject after the first successful lookup.
	 */
	private transient Object cachedNativeObject = null;

	private String passwordDecoded;

	/**
	 * Copy of the field history taken in fireFieldsChanged, handed to the after-save trigger and
	 * then set back to null.
	 */
	private HashMap<String, Serializable>  onSaveFieldHistory;

	/**
	 * Avatar file waiting to be deleted once the save or delete has gone through; set by
	 * onAvatarChanged or onBeforeDelete.
	 */
	private DBFile oldAvatar = null;

	/**
	 * Instanciation du service de formatage
	 */
	private transient IFormatService formatService = null;

	/**
	 * Builds the domain object around an already loaded persistence entity.
	 */
	public User(UserEntity userFromBean) {
		super(userFromBean);
	}

	public User()
	{
		super();
	}

	/**
	 * Creates a new, unsaved user with only its login set.
	 */
	public User(String login)
	{
		super();
		setLogin(login);
	}

	protected String getResourceName() {
		return getLogin();
	}

	protected String getResourceLabel() {
		return getFullName();
	}

	/**
	 * Find the preferred language for the user
	 */
	public String getLanguage()
	{
		// Uses the configured language when one is set; otherwise falls back to the JVM default
		// locale's language.
		String sUserLanguage = getConfigLanguage();

		if (sUserLanguage != null)
		{
			return sUserLanguage;
		}
		else
		{
			//force JavaVM default language
			return Locale.getDefault().getLanguage();
		}
	}

	public TimeZone getTimeZoneObject() {
		// An empty or null zone id falls back to the JVM default zone; a non-empty but unknown id
		// makes TimeZone.getTimeZone return GMT.
		if (StringUtils.isNotEmpty(getTimeZone())) {
			return TimeZone.getTimeZone(getTimeZone());
		} else {
			return TimeZone.getDefault();
		}
	}

	public IFormatService getFormatService() {
		// Built once from the language and time zone in effect at the first call, then reused on
		// every later call.
		if (formatService == null) {
			formatService = DefaultFormatService.fromLocale(this.getLanguage(), getTimeZoneObject());
		}
		return formatService;
	}

	@Override
	public void onAfterCreate(IContext context) {
		// Create JDO user
		try {
			// A jdoId of 0 means no linked JDO record exists yet. One is created from this user's
			// numeric id and stored through saveNoEvents. Any failure is rethrown as a
			// RuntimeException, so super.onAfterCreate is not reached.
			if (getJdoId() == 0) {
				setJdoId(CompatibilityServiceManager.getJdoUserCompatibilityService().createJdoUser(getId().toLong()));
				saveNoEvents();
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot link jdo user : " + e.toString(), e);
		}
		super.onAfterCreate(context);
	}

	/**
	 * Répercutement de la méthode fireFieldsChanged pour s'assurer
	 * qu'on a l'historique des changements de champs dans l'afterSave.
	 * @param context
	 */
	@Override
	public void fireFieldsChanged(IContext context) {
		// The copy is taken before super.fireFieldsChanged runs. The login is added with its
		// current value when it did not change. Example: if only the email changed, the map holds
		// the email entry plus login set to the current login.
		onSaveFieldHistory = new HashMap<String, Serializable>(getFieldHistory());
		if (!onSaveFieldHistory.containsKey("login")) {
			onSaveFieldHistory.put("login", getLogin());
		}
		super.fireFieldsChanged(context);
	}


	@Override
	public void onAfterSave(IContext context) {
		super.onAfterSave(context);
		// The trigger receives the snapshot from fireFieldsChanged, or null when that hook did not
		// run. The field is reset so a later save cannot resend stale history.
		VDocServices.getTriggerService().triggerEvent(context, this, "afterSaveWithFieldHistory", true, new Serializable[]{onSaveFieldHistory});
		onSaveFieldHistory = null;

		// The built-in accounts are matched by login only; saving either one purges the directory
		// manager's user cache.
		if (isSysadmin() || isAnonymous()) {
			VDocManagers.getDirectoryManager().purgeUserCache();
		}

		// The replaced avatar file is deleted only after the save succeeded. Clearing the field
		// keeps it from being deleted again on the next save.
		if (oldAvatar != null) {
			oldAvatar.delete(null);
			oldAvatar = null;
		}
	}

	@Override
	public void onAfterDelete(IContext context) {
		super.onAfterDelete(context);
		// Generic permissions whose subject is this user's protocol URI are removed along with the
		// user.
		Collection<Permission> perms = VDocManagers.getSecurityManager().getGenericPermissionsBySubject(getProtocolURI());
		for (Permission p: perms) {
			p.delete();
		}

		// Deletes the avatar file that onBeforeDelete moved into oldAvatar.
		if (oldAvatar != null) {
			oldAvatar.delete(null);
		}
	}

	/****************************************************************************************/
	/* PARENTS                                                                              */
	/****************************************************************************************/
	public Collection<IGroup> getAllParents() {
		// Each direct group is added with its own ancestors, recursively. The HashSet removes
		// groups reached twice. Example: user in A and B, both under C, gives {A, B, C}.
		if (allParents == null) {
			allParents = new HashSet<IGroup>();
			for (Group g: getParents()) {
				allParents.add(g);
				allParents.addAll(g.getAllParents());
			}
		}
		return allParents;
	}


	/****************************************************************************************/
	/* PROFILES                                                                             */
	/****************************************************************************************/
	public Collection<IProfile> getAllProfiles() {
		// Collects direct profiles with their parent profiles, then the profiles of every ancestor
		// group with their parents. The contains check skips expanding a profile that is already
		// in the set.
		if (allProfiles == null) {
			allProfiles = new HashSet<IProfile>();
			for (Profile p: getProfiles()) {
				if (!allProfiles.contains(p))
				{
					allProfiles.add(p);
					allProfiles.addAll(p.getAllParentProfiles());
				}
			}
			for (IGroup g: getAllParents()) {
				for (Profile p: ((Group) g).getProfiles()) {
					if (!allProfiles.contains(p))
					{
						allProfiles.add(p);
						allProfiles.addAll(p.getAllParentProfiles());
					}
				}
			}
		}
		return allProfiles;
	}


	/****************************************************************************************/
	/* GROUPS                                                                             */
	/****************************************************************************************/

	@Override
	public void addParent(IGroup parent) {
		super.addParent(parent);
		// Drops the cached ancestor set so the next getAllParents call rebuilds it from the new
		// parent list.
		allParents = null;
	}

	@Override
	public void removeParent(IGroup parent) {
		super.removeParent(parent);
		allParents = null;
	}

	public ResourceDefinition getResourceDefinition() {
		return getUserResourceDefinition();
	}

	/**
	 * Returns null when no resource catalog is available; otherwise looks up the user
	 * extended-attributes definition in that catalog.
	 */
	public static ResourceDefinition getUserResourceDefinition() {
		Catalog c = getResourceCatalog();
		if (c != null) {
			return VDPManagers.getResourceManager().getResourceDefinitionByName(EXTENDED_ATTRIBUTES_TABLE_USER, c);
		} else {
			return null;
		}
	}

	@Override
	public String getNodeLabel() {
		return getLogin();
	}

	@Override
	public Node getParent() {
		return getOrganization();
	}

	@Deprecated
	public Date getExpiration() {
		return getExpirationDate();
	}

	@Deprecated
	public Date getLastVisite() {
		return getLastVisitedDate();
	}

	public boolean isAnonymous() {
		// Exact, case-sensitive login match; an account logged in as "Anonymous" does not count.
		return "anonymous".equals(getLogin());
	}

	@Override
	public void setConnectionAllowed(boolean connectionAllowed) {
		// Only a request to deny connection is checked; sysadmin and anonymous cannot be denied,
		// while allowing always passes through.
		if (!connectionAllowed) {
			if (isSysadmin()) {
				throw new VDocException(LocalizationMap.getString("error.setNoConnectionAllowed.sysadmin"));
			}
			if (isAnonymous()) {
				throw new VDocException(LocalizationMap.getString("error.setNoConnectionAllowed.anonymous"));
			}
		}
		super.setConnectionAllowed(connectionAllowed);
	}

	@Override
	public void setOrganization(IOrganization organization) {
		super.setOrganization(organization);
		// A null organization leaves the connection flag unchanged, and the built-in accounts are
		// skipped. For other users, connection is allowed only if the account is enabled and the
		// organization and all its parents are active.
		if (organization != null && !isAnonymous() && !isSysadmin()) {
			if (isEnable()) {
				setConnectionAllowed(((Organization)organization).isOrganizationAndParentsActive());
			} else {
				setConnectionAllowed(false);
			}
		}
	}

	public boolean isMemberOf(final IGroup g, final boolean considerParents) {
		// A null group is never a member target. considerParents switches between direct parents
		// and the cached transitive set.
		if (g == null) {
			return false;
		}
		if (!considerParents) {
			return getParents().contains(g);
		} else {
			return getAllParents().contains(g);
		}
	}

	/**
	 * Test a role : if it is an OperatorRole class, then the role is
	 * operative, it can't be extended with profile.
	 * @param r
	 * @param considerParents
	 * @return The result of test of the role membership.
	 */
	public boolean isMemberOf(final IRole r, final boolean considerParents) {
		// Operator roles keep their own member lists, so profiles do not extend them. Any other
		// role is cast to IProfile, and a role that is not a profile makes the cast throw
		// ClassCastException.
		if (r instanceof OperatorRole) {
			Collection<User> users =  (considerParents) ? ((OperatorRole) r).getAllMembers() : ((OperatorRole) r).getMembers();
			return users.contains(this);
		} else {
			return isMemberOf((IProfile)r, considerParents);
		}
	}

	public boolean isMemberOf(final IProfile p, final boolean considerParents) {
		if (!considerParents) {
			return getProfiles().contains(p);
		} else {
			return getAllProfiles().contains(p);
		}
	}

	public boolean isMemberOf(final IOrganization o, final boolean considerParents) {
		// A null argument or a user without an organization yields false. Otherwise the parent
		// chain is walked up to its root. Example: user in Sales, Sales under Europe; Europe
		// matches only when considerParents is true.
		if (o == null || getOrganization() == null) {
			return false;
		}
		if (!considerParents) {
			return o.equals(getOrganization());
		} else {
			if (o.equals(getOrganization())) {
				return true;
			} else {
				IOrganization current = getOrganization();
				while ((current = current.getParent()) != null) {
					if (o.equals(current)) {
						return true;
					}
				}
				return false;
			}
		}
	}

	public boolean isMemberOf(final ILocalization l, final boolean considerParents) {
		// Same walk as the organization check, but over the user's localization and its parent
		// chain.
		if (l == null || getLocalization() == null) {
			return false;
		}
		if (!considerParents) {
			return l.equals(getLocalization());
		} else {
			if (l.equals(getLocalization())) {
				return true;
			} else {
				ILocalization current = getLocalization();
				while ((current = current.getParent()) != null) {
					if (l.equals(current)) {
						return true;
					}
				}
				return false;
			}
		}
	}

	/****************************************************************************************/
	/* ROLES                                                                                */
	/****************************************************************************************/

	public boolean isSysadmin() {
		// Exact, case-sensitive login match, used throughout to exempt the built-in administrator.
		return "sysadmin".equals(getLogin());
	}

	public void setPassword(String password) {
		// The directory manager handles storing the password; nothing is set directly on this
		// object here.
		VDocManagers.getDirectoryManager().setUserPassword(this, password);
	}

	@Deprecated
	public void setExpiration(Date d) {
		setExpirationDate(d);
	}

	public void setLastVisite(Date d) {
		setLastVisitedDate(d);
	}

	public boolean passwordAlert() {
		// The administrator never gets an alert. A result of 0 remaining days (validity unset, no
		// update date, or already expired) or an alert threshold of 0 also gives no alert.
		// Example: 3 days left with alert set to 5 gives true.
		if (isSysadmin()) {
			return false;
		}
		int validity = getNbDaysPasswordIsStillValid();
		if (validity == 0) {
			return false;
		} else {
			int alert = com.galtefen.vdoc.core.helpers.ConfigurationHelper.getInt("com.galtefen.directory.password.alert", 0);
			if (alert == 0) {
				return false;
			} else {
				if (validity <= alert) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public boolean checkPasswordValidity() {
		// For the administrator, only the presence of a last update date is checked. Other users
		// need that date too, and when a validity period is configured, at least one remaining
		// day. Example: validity 90, updated 95 days ago, gives 0 days and false.
		if (isSysadmin()) {
			return (getLastPasswordUpdate() != null); // if lastPasswordUpdate not null the password is somehow saved
		} else {
			if (getLastPasswordUpdate() == null) {
				return false;
			}
			int validity = com.galtefen.vdoc.core.helpers.ConfigurationHelper.getInt("com.galtefen.directory.password.validity", 0);
			if (validity == 0) {
				return true;
			} else {
				return (getNbDaysPasswordIsStillValid() > 0);
			}
		}
	}

	public int getNbDaysPasswordIsStillValid() {
		// Returns 0 both when no validity is configured and when the password has expired, so
		// callers cannot tell the two cases apart.
		int result = 0;
		int validity = 0;
		validity = com.galtefen.vdoc.core.helpers.ConfigurationHelper.getInt("com.galtefen.directory.password.validity", 0);
		if (0 == validity) {
			return 0;
		}
		Date pwdDate = getLastPasswordUpdate();
		if (pwdDate == null) {
			return 0;
		}
		Date now = new Date();
		Calendar calNow = Calendar.getInstance();
		calNow.setTime(now);
		Date endDate = new Date(pwdDate.getTime());
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(endDate);
		// The expiry is the last update plus validity calendar days, so daylight-saving shifts are
		// absorbed by Calendar.
		calEnd.add(Calendar.DATE, validity);
		endDate = calEnd.getTime();
		if (now.compareTo(endDate) >= 0) {
			return 0;
		}
		Long diff = endDate.getTime() - now.getTime();
		Double doubleDiff = diff.doubleValue();
		Double division = new Double(86400000);
		// The remaining milliseconds are divided by 86400000 (one day) and rounded. Example: 10.4
		// days left gives 10, 10.6 gives 11, and under half a day gives 0, which the callers above
		// treat as expired.
		result = (int) Math.round(doubleDiff / division.doubleValue());
		return result;
	}

	public boolean isSubscriber(IMailingList ml) {
		return VDocManagers.getMailingManager().isMailingListSubscriber((MailingList)ml, this);
	}

	public Object getNativeObject() {
		if (cachedNativeObject == null) {
			try {
				// Looks up the static getJdoUser(User) method on the Turbine security class by
				// reflection. A failure throws, and nothing is cached, so the next call tries
				// again.
				Class turbineSecurity = Class.forName("org.apache.turbine.services.security.TurbineSecurity");
				Method m = turbineSecurity.getMethod("getJdoUser", new Class[] {User.class});
				cachedNativeObject = m.invoke(null, new Object[]{this});
			} catch (Exception e) {
				throw new RuntimeException("Cannot find jdo User : " + e.toString(), e);
			}

		}

		return cachedNativeObject;
	}

	@Override
	public void enable() {
		// The built-in accounts cannot be enabled through this path. A user with an organization
		// gets connection only if that organization chain is active; a user without one is always
		// allowed.
		if (isSysadmin() || isAnonymous()) {
			throw new VDocException(LocalizationMap.getString("account.error"));
		}
		super.enable();
		if (getOrganization() != null) {
			setConnectionAllowed(getOrganization().isOrganizationAndParentsActive());
		} else {
			setConnectionAllowed(true);
		}
	}

	@Override
	public void disable() {
		// After the account is disabled, the user's authentication keys are deleted. Clearing the
		// request UID also clears its request date through the override below.
		if (isSysadmin()) {
			throw new VDocException(LocalizationMap.getString("error.disable.sysadmin"));
		}
		if (isAnonymous()) {
			throw new VDocException(LocalizationMap.getString("error.disable.anonymous"));
		}

		// we disable the account
		super.disable();
		setConnectionAllowed(false);
		VDocManagers.getSecurityManager().deleteAuthenticationKeys(this);
		setPasswordRequestUID(null);
	}

	@Override
	public void onBeforeSave(IContext context) {
		super.onBeforeSave(context);
		// The id stays null for an unsaved user, so the duplicate check compares against every
		// existing user.
		Long id = null;
		if (getId() != null) {
			id = getId().toLong();
		}
		// The duplicate-login check is skipped for status 0 and for a null login. The comparison
		// lowercases the login, so "Bob" collides with an existing "bob".
		if (getStatus() != 0)
		{
			if (getLogin() != null)
			{
				//Vérification login déjà utilisé
				User userWithSameLogin = VDocManagers.getDirectoryManager().getUserByLoginAndIdNotEqualLowerCase(getLogin().toLowerCase(), id);
				if (userWithSameLogin != null)
				{
					throw new VDocException(LocalizationMap.getString("error.badUsage.duplicatedLogin",context.getLanguage()));
				}
			}
		}
		// The full name is rebuilt on every save; a null first or last name is concatenated as the
		// text "null".
		setFullName(getFirstName()+" "+getLastName());
		// Only a non-empty email is validated, so a blank email is accepted.
		if (StringUtils.isNotEmpty(getEmail())) {
			if (!ValidatorHelper.validate(getEmail(), "email")) {
				throw new VDocException(LocalizationMap.getString("forms.rules.invalidEmail",context.getLanguage()));
			}
		}
	}

	@Override
	public void onBeforeDelete(IContext context) {
		// Only the first matching role is fetched, which is enough to block the delete and name it
		// in the message.
		List<OperatorRole> roles = VDPManagers.getRoleManager().getOperatorRolesByMember(this).getItems(0, 1);
		if (!roles.isEmpty()) {
			// If you want to delete this user you must remove it from the role {0} (catalog {1}).
			throw new VDocException("error.directory.process.role", (Object)roles.get(0).getLabel(), roles.get(0).getCatalog().getLabel());
		}
		// Same single-item probe for running task assignments. The message names the catalog and
		// project of the first one found.
		List<TaskOperators> taskOperators = VDPManagers.getActivityManager().getTaskOperatorsByUser(this).getItems(0, 1);
		if (!taskOperators.isEmpty()) {
			// If you want to delete this user you must break the running process in ''{0}'' (project {1})
			Workflow workflow = taskOperators.get(0).getTaskInstance().getWorkflowInstance().getWorkflow();
			throw new VDocException("error.directory.process.intervene", workflow.getCatalog().getLabel(), workflow.getCatalog().getProject().getLabel());
		}
		// The avatar file is kept in oldAvatar and the link is cleared before super runs, so
		// onAfterDelete can delete the file afterwards.
		if (this.getAvatar() != null) {
			oldAvatar = this.getAvatar();
		}
		this.setAvatar(null);
		super.onBeforeDelete(context);
	}

	/**
	 * Is the user's geographical scope inherited from his organization's one.
	 * @return is the scope inherited
	 */
	public boolean isGeographicalScopeInherited() {
		// The scope counts as inherited only when an organization exists and no explicit
		// geographical scope is stored.
		return (getOrganization() != null && getGeographicalScopesInternal().isEmpty());
	}

	/**
	 * Stop the user's geographical scope inheritance from his organization and
	 * set his scope  explicitly, based on his organization's scopes.
	 */
	public void breakGeographicalScopeInheritance() {
		if (isGeographicalScopeInherited()) {
			// Each organization scope is copied into a new LocalizationScope with the same
			// localization and heritable flag. Nothing is copied when the scope is already
			// explicit.
			Set<LocalizationScope> inheritedScopes = getOrganization().getGeographicalScopes();
			for(LocalizationScope inheritedScope : inheritedScopes) {
				this.addGeographicalScopeInternal(new LocalizationScope(inheritedScope.getLocalization(), inheritedScope.isHeritable()));
			}
		}
	}

	/**
	 * Returns the user's geographical scope. If the scope is inherited from its
	 * organization, a new temporary scope set (not saved) is created, based on
	 * the user's organization scopes.
	 *
	 * @return a set of LocalizationScope objects
	 */
	public Set<LocalizationScope> getGeographicalScopes() {
		Set<LocalizationScope> localizationScopes = getGeographicalScopesInternal();

		// With no explicit scopes and a non-empty organization scope, a new set holding the
		// organization's scopes is returned, so adding to it changes nothing stored. Otherwise the
		// internal set itself is returned.
		if (localizationScopes.isEmpty() && (getOrganization() != null) && ! getOrganization().getGeographicalScopes().isEmpty()) {
			return new HashSet<LocalizationScope>(getOrganization().getGeographicalScopes());
		} else {
			return localizationScopes;
		}
	}

	/**
	 * Remove an explicit-scope.
	 *
	 * @param geographicalScope
	 */
	public void removeGeographicalScope(IDirectoryLocalizationScope geographicalScope) {
		// Ignored while the scope is inherited, because there is no explicit set to remove from.
		if (! isGeographicalScopeInherited()) {
			removeGeographicalScopeInternal(geographicalScope);
		}
	}

	/**
	 * Returns the set of localization to which the user has driving license
	 *
	 * @return a set of Localization objects
	 */
	public Set<Localization> getGeographicalScopeLocalizations() {
		Set<Localization> ret = new HashSet<Localization>();

		for (LocalizationScope lscope : this.getGeographicalScopes()) {
			ret.add(lscope.getLocalization());
			// A heritable scope also grants every localization under it, as returned by
			// getAllLocalizations.
			if(lscope.isHeritable()) {
				for (Localization child : lscope.getLocalization().getAllLocalizations()) {
					ret.add(child);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the set of organizations to which the user has driving license
	 *
	 * @return a set of Organization objects
	 */
	public Set<Organization> getOrganizationalScopeOrganizations() {
		Set<Organization> ret = new HashSet<Organization>();

		for (OrganizationScope oscope : this.getOrganizationalScopes()) {
			ret.add(oscope.getOrganization());
			// Same expansion for organizations: a heritable scope adds every organization below
			// it.
			if(oscope.isHeritable()) {
				for (Organization child : oscope.getOrganization().getAllOrganizations()) {
					ret.add(child);
				}
			}
		}
		return ret;
	}

	/**
	 * Add a geographical scope to the user. If a scope for the same localization is already present,
	 *  it is not added. If a geographical scope is inherited from organization, it is first copied.
	 *
	 * @param geographicalScope
	 */
	public void addGeographicalScope(IDirectoryLocalizationScope geographicalScope) {

		if(geographicalScope != null) {

			boolean isScopeAlreadyPresent = false;

			// Inheritance is broken first so the organization's scopes are copied in. Otherwise
			// the new scope alone would replace everything the user inherited.
			if (isGeographicalScopeInherited()) {
				breakGeographicalScopeInheritance();
			}

			// Do not add two scopes for the same localization
			Iterator<LocalizationScope> existingScopesIterator = getGeographicalScopesInternal().iterator();
			// Duplicates are judged by localization equality, not by scope object. The loop stops
			// at the first match.
			while(existingScopesIterator.hasNext() && (isScopeAlreadyPresent == false)) {
				LocalizationScope localizationScope = existingScopesIterator.next();
				isScopeAlreadyPresent = localizationScope.getLocalization().equals(geographicalScope.getLocalization());
			}
			if (! isScopeAlreadyPresent) {
				addGeographicalScopeInternal(geographicalScope);
			}

		}
	}

	/**
	 * Clear the the explicit geographical scopes.
	 */
	public void clearGeographicalScopes () {
		if (! isGeographicalScopeInherited()) {
			clearGeographicalScopesInternal();
		}
	}

	/**
	 * Is the user's organizational scope inherited from his organization one.
	 * @return is the scope inherited
	 */
	public boolean isOrganizationalScopeInherited() {
		// Inherited only while an organization exists and no explicit organizational scope is
		// stored.
		return (getOrganization() != null && getOrganizationalScopesInternal().isEmpty());
	}

	/**
	 * Stop the user's organizational scope inheritance from his organization and
	 * set his scope  explicitly, based on his organization.
	 */
	public void breakOrganizationalScopeInheritance() {
		if (isOrganizationalScopeInherited()) {
			// Turns inheritance into a single explicit, heritable scope on the user's own
			// organization.
			this.addOrganizationalScopeInternal(new OrganizationScope(getOrganization(), true));
		}
	}

	/**
	 * Returns the user's explicit organizational scope. If the scope is inherited from its
	 * organization, a new temporary scope set (not saved) is created, based on
	 * the user's organization.
	 * @return a set of OrganizationScope objects
	 */
	public Set<OrganizationScope> getOrganizationalScopes() {
		Set<OrganizationScope> organizationScopes = getOrganizationalScopesInternal();

		// The synthetic heritable scope on the user's organization is built fresh on each call and
		// is not stored.
		if (organizationScopes.isEmpty() && (getOrganization() != null)) {
			OrganizationScope organizationScope = new OrganizationScope(getOrganization(), true);
			Set<OrganizationScope> inheritedOrganizationScopes = new HashSet<OrganizationScope>();
			inheritedOrganizationScopes.add(organizationScope);
			return inheritedOrganizationScopes;
		} else {
			return organizationScopes;
		}
	}

	/**
	 * Remove an explicit organization scope.
	 * @param organizationalScope
	 * @see User#getOrganizationalScopes()
	 */
	public void removeOrganizationalScope(IDirectoryOrganizationScope organizationalScope) {
		if (! isOrganizationalScopeInherited()) {
			removeOrganizationalScopeInternal(organizationalScope);
		}
	}

	/**
	 * Add an organization scope to the user. If a scope for the same organization
	 * is already present, it is not added. If an organizational scope is
	 * inherited from organization, it is first copied.
	 *
	 * @param organizationScope
	 */
	public void addOrganizationalScope(IDirectoryOrganizationScope organizationScope) {
		if (organizationScope != null) {
			boolean isScopeAlreadyPresent = false;

			// Inheritance is broken first so the organization scope is kept beside the new one;
			// duplicates are judged by organization equality.
			if (isOrganizationalScopeInherited()) {
				breakOrganizationalScopeInheritance();
			}

			// Do not add two scopes for the same organization
			Iterator<OrganizationScope> existingScopesIterator = getOrganizationalScopesInternal().iterator();
			while(existingScopesIterator.hasNext() && (isScopeAlreadyPresent == false)) {
				OrganizationScope existingScope =  existingScopesIterator.next();
				isScopeAlreadyPresent = existingScope.getOrganization().equals(organizationScope.getOrganization());
			}
			if (! isScopeAlreadyPresent) {
				addOrganizationalScopeInternal(organizationScope);
			}
		}
	}

	/**
	 * Clear all explicit organizational scope
	 */
	public void clearOrganizationalScopes() {
		if (! isOrganizationalScopeInherited()) {
			clearOrganizationalScopesInternal();
		}
	}

	/****************************************************************************************/
	/* Methodes de gestion des caches de cette classe                                        */
	/****************************************************************************************/

	@SuppressWarnings("unchecked")
	public List<Permission> getCachedCreationPermission(String sType, boolean recalculate) {
		// The first call loads permissions carrying flag 9 for all types (null type) and groups
		// them by type; recalculate is then irrelevant. Later calls with recalculate reload only
		// sType.
		if (cachedCreatePermissions == null) {
			cachedCreatePermissions = new HashMap<String,List<Permission>>();
			List<Integer> flags = new ArrayList<Integer>();
			flags.add(9);
			Collection<Permission> perms = VDocManagers.getSecurityManager().getPermissionsByType(this, null, false, 0, flags);
			for (Permission p: perms) {
				List<Permission> typePerms = cachedCreatePermissions.get(p.getType());
				if (typePerms == null) {
					typePerms = new ArrayList<Permission>();
					cachedCreatePermissions.put(p.getType(), typePerms);
				}
				typePerms.add(p);
			}
		} else if (recalculate) {
			List<Integer> flags = new ArrayList<Integer>();
			flags.add(9);
			cachedCreatePermissions.put(sType, VDocManagers.getSecurityManager().getPermissionsByType(this, sType, false, 0, flags));
		}

		// Types with no permissions get a fresh empty list that is not stored in the map.
		List<Permission> ret = cachedCreatePermissions.get(sType);
		if (ret != null) {
			return ret;
		} else {
			return new ArrayList<Permission>();
		}
	}

	public Map<String,Boolean> getCachedSecurityTests() {
		return cachedSecurityTests;
	}

	public static String getCachedMapKey(String type, ISecuritySupport obj, boolean recursiveSearch, boolean finalNodeOnly, int searchFlags, Collection<Integer> flags) {
		// Builds one string from all arguments; flags are sorted so their order does not matter.
		// Example: type "doc", obj printing as "X", true, false, 0, flags [9,3] gives
		// "doc-X-true-false-039".
		StringBuilder key = new StringBuilder(type);
		key.append("-").append(obj);
		key.append("-").append(recursiveSearch);
		key.append("-").append(finalNodeOnly);
		key.append("-").append(searchFlags);
		if (flags != null) {
			List<Integer> flagList = new ArrayList<Integer>(flags);
			Collections.sort(flagList);
			for (Integer i: flagList) {
				key.append(i);
			}
		}
		return key.toString();
	}

	/** Detruit la table des permissions de creation */
	public void clearCreatePermissions() {
		cachedCreatePermissions = null;
	}

	/** Recalcule les permissions de creation du type donne */
	public void clearCreatePermissions(String type) {
		// If the table was never loaded, this loads every type rather than just the given one.
		getCachedCreationPermission(type, true);
	}

	/** Detruit la table des tests effectues */
	public void clearCachedSecurityTests() {
		cachedSecurityTests.clear();
	}

	public void clearCache() {
		// Resets every lazily built cache of this class, then calls the inherited release.
		clearCachedSecurityTests();
		clearCreatePermissions();
		allParents = null;
		allProfiles = null;
		release();
	}

	public String getPasswordDecoded() {
		return passwordDecoded;
	}

	public void setPasswordDecoded(String passwordDecoded) {
		this.passwordDecoded = passwordDecoded;
	}

	public void setLanguage(String language) {
		setConfigLanguage(language);
	}

	public Date getCreatedDate() {
		return getCreated();
	}

	public Date getModifiedDate() {
		return getModified();
	}

	/**
	 * Unlock a user account
	 */
	public void unlock() {
		// Clears the failed-login date and attempt counter along with the lock flag, so the next
		// failure starts counting from zero.
		setLastFailedLoginDate(null);
		setLoginAttempts(0);
		setLocked(false);
	}

	@Override
	public void onAvatarChanged(IContext context, DBFile oldValue, DBFile newValue) {
		super.onAvatarChanged(context, oldValue, newValue);
		// Records the old file only when it was really replaced. onAfterSave deletes it after the
		// save.
		if (oldValue != null && !oldValue.equals(newValue)) {
			oldAvatar = oldValue;
		}
	}

	@Override
	public void setPasswordRequestUID(String passwordRequestUID) {
		super.setPasswordRequestUID(passwordRequestUID);
		// A non-empty UID stamps the request date with the current time; a null or empty UID
		// clears the date.
		if (org.apache.commons.lang.StringUtils.isNotEmpty(passwordRequestUID)) {
			setPasswordRequestDate(new Date());
		} else {
			setPasswordRequestDate(null);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by id only. Two different unsaved instances with null ids are never equal.
		if (obj == this) {
			return true;
		} else if (!(obj instanceof User)) {
			return false;
		}
		User user = (User) obj;
		return getId() != null && getId().equals(user.getId());
	}

	@Override
	public int hashCode() {
		// The hash is built from the simple class name and the id, matching equality by id.
		return ObjectUtils.genericHashCode(getClass().getSimpleName(), getId());
	}

	public boolean isExternal() {
		// An external id made only of spaces does not make the user external.
		return getExternalId() != null && getExternalId().trim().length() > 0;
	}
}
