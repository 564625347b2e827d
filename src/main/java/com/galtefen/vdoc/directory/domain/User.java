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

import javax.security.auth.Subject;

/**
 * User complete access.
 * 
 */
public class User extends BaseUser implements IUser, Node {

  private static final long serialVersionUID = 1L;

  /**
   * List of all parent groups
   */
  private transient Collection<IGroup> allParents;

  /**
   * List of all parent profiles
   */
  private transient Collection<IProfile> allProfiles;

  /**
   * Cached creation permissions by type.
   */
  private transient Map<String, List<Permission>> cachedCreatePermissions;

  /**
   * Cached results of security tests.
   */
  private transient Map<String, Boolean> cachedSecurityTests = new HashMap<String, Boolean>();

  /**
   * The cached jdo user object
   */
  private transient Object cachedNativeObject = null;

  /**
   * The decoded password, used as temporary string and not persisted
   */
  private String passwordDecoded;

  /**
   * Temporary map used to send changes to afterSaveWithFieldHistory
   */
  private HashMap<String, Serializable> onSaveFieldHistory;

  /**
   * JaasSubject cached
   */
  private transient Subject subject;

  /**
   * Old avatar
   */
  private DBFile oldAvatar = null;

  /**
   * The format service
   */
  private transient IFormatService formatService = null;

  /**
   * Constructor
   */
  public User(UserEntity obj) {
    super(obj);
  }

  public User() {
    // Nothing
  }

  public User(String login) {
    setLogin(login);
  }


  /**
   * before create : set last password update to create
   */
  public void onBeforeCreate(IContext context) {
    super.onBeforeCreate(context);
    // Without a context the last password update is left untouched.
    if (context != null) {
      setLastPasswordUpdate(new Date());
    }
  }

  protected String getResourceName() {
    return getLogin();
  }

  protected String getResourceLabel() {
    return getFullName();
  }

  /**
   * Returns the default locale for the user.
   * 
   */
  public String getLanguage() {
    String sUserLanguage = getConfigLanguage();
    if (sUserLanguage != null) {
      return sUserLanguage;
    }

    // Falls back to the JVM default language when the user has none configured.
    return Locale.getDefault().getLanguage();
  }

  /**
   * Returns the default TimeZone object for the user.
   */
  public TimeZone getTimeZoneObject() {
    if (StringUtils.isNotEmpty(getTimeZone())) {
      // An unknown zone id gives GMT rather than an error.
      return TimeZone.getTimeZone(getTimeZone());
    }
    return TimeZone.getDefault();
  }


  /**
   * Return a format service for user.
   * 
   */
  public IFormatService getFormatService() {
    if (formatService == null) {
      // Built from the language and time zone current at the first call.
      formatService = DefaultFormatService.fromLocale(getLanguage(), getTimeZoneObject());
    }
    return formatService;
  }

  public void onAfterCreate(IContext context) {
    try {
      // Create the JdoUser
      if (getJdoId() == 0L) {

        setJdoId(CompatibilityServiceManager.getJdoUserCompatibilityService().createJdoUser(
            getId().toLong()));
        // Stores the new link without firing save events again during creation.
        saveNoEvents();
      }
    } catch (Exception e) {
      throw new RuntimeException("Cannot link jdo user : " + e.toString(), e);
    }
    // Runs only once linking has succeeded; any failure above aborts creation with a
    // RuntimeException.
    super.onAfterCreate(context);
  }

  public void fireFieldsChanged(IContext context) {
    // Store the map temporarly so onAfterSave can use it
    onSaveFieldHistory = new HashMap<String, Serializable>(getFieldHistory());
    // force login attribute if not stored in fieldHistory
    if (!onSaveFieldHistory.containsKey("login")) {
      // The login is always present, even when it did not change, so listeners can identify the
      // user.
      onSaveFieldHistory.put("login", getLogin());
    }
    super.fireFieldsChanged(context);
  }

  public void onAfterSave(IContext context) {
    super.onAfterSave(context);
    // fire the afterSaveWithFieldHistory method to allow sub-layers to react
    VDocServices.getTriggerService().triggerEvent(context, this, "afterSaveWithFieldHistory", true,
        new Serializable[] {onSaveFieldHistory});
    // Cleared so a save that does not pass through fireFieldsChanged triggers with null rather
    // than an earlier save's changes.
    onSaveFieldHistory = null;

    if (isSysadmin() || isAnonymous()) {
      VDocManagers.getDirectoryManager().purgeUserCache();
    }
    // Deleted only after persistence has finished, so the stored user never points at a removed
    // file.
    if (oldAvatar != null) {
      oldAvatar.delete(null);
      oldAvatar = null;
    }
  }

  public void onAfterDelete(IContext context) {
    super.onAfterDelete(context);


    // si on supprime un user, il faut supprimer ses permissions
    Iterator i =
        VDocManagers.getSecurityManager().getGenericPermissionsBySubject(getProtocolURI())
            .iterator();
    while (i.hasNext()) {
      Permission p = (Permission) i.next();
      p.delete();
    }
    if (oldAvatar != null) {
      oldAvatar.delete(null);
    }
  }


  //
  // BUSINESS
  //
  /**
   * Return the list of all user's parents (by deep)
   * 
   */
  public Collection<IGroup> getAllParents() {
    // Computed once and kept until addParent, removeParent or clearCache resets it. The set
    // absorbs groups reached through more than one path.
    if (allParents == null) {

      allParents = new HashSet<IGroup>();
      for (Group parent : getParents()) {
        allParents.add(parent);
        allParents.addAll(parent.getAllParents());
      }
    }
    return allParents;
  }


  /**
   * Return the list of all user's profiles (by deep)
   * 
   */
  public Collection<IProfile> getAllProfiles() {
    if (allProfiles == null) {

      allProfiles = new HashSet<IProfile>();
      // User profiles
      for (Profile profile : getProfiles()) {

        // A profile already in the set is skipped, so its parent profiles are not expanded a
        // second time.
        if (!allProfiles.contains(profile)) {
          allProfiles.add(profile);
          allProfiles.addAll(profile.getAllParentProfiles());
        }
      }
      // Groups profiles
      for (IGroup parent : getAllParents()) {

        for (Profile profile : ((Group) parent).getProfiles()) {

          if (!allProfiles.contains(profile)) {
            allProfiles.add(profile);
            allProfiles.addAll(profile.getAllParentProfiles());
          }
        }

      }
    }
    return allProfiles;
  }

  public void addParent(IGroup parent) {
    super.addParent(parent);
    // Profiles depend on the parent groups, so both caches are reset together.
    allParents = null;
    allProfiles = null;
  }

  public void removeParent(IGroup parent) {
    super.removeParent(parent);
    allParents = null;
    allProfiles = null;
  }

  /**
   * Returns the user resource definition
   * 
   */
  public ResourceDefinition getResourceDefinition() {
    return getUserResourceDefinition();
  }

  /**
   * Returns the user resource definition.
   * 
   */
  public static ResourceDefinition getUserResourceDefinition() {
    // Resources management
    Catalog catalog = getResourceCatalog();
    if (catalog != null) {
      return VDPManagers.getResourceManager().getResourceDefinitionByName(
          EXTENDED_ATTRIBUTES_TABLE_USER, catalog);
    }
    return null;
  }

  /**
   * Method used to get the label of a node in sdk
   * 
   */
  public String getNodeLabel() {
    return getLogin();
  }

  /**
   * Returns the parent node.
   * 
   */
  public Node getParent() {
    // In the case of organization user tree, we use the organization of the user
    return getOrganization();
  }

  /**
   * Get User expiration date
   * 
   * @deprecated (use {@link #getExpirationDate()})
   */
  @Deprecated
  public Date getExpiration() {
    return getExpirationDate();
  }

  /**
   * Get user s last visit
   * 
   * @deprecated (use {@link #getLastVisitedDate()})
   */
  @Deprecated
  public Date getLastVisite() {
    return getLastVisitedDate();
  }

  /**
   * Is Anonymous
   * 
   */
  public boolean isAnonymous() {
    // Exact, case-sensitive match on the login.
    return "anonymous".equals(getLogin());
  }

  // //////////////////////////////////////////////////////////////////////
  //
  // AUTHENTIFICATION
  //
  // //////////////////////////////////////////////////////////////////////
  public void setConnectionAllowed(boolean connectionAllowed) {
    // Only refusing a connection is restricted; allowing one is never blocked.
    if (!connectionAllowed) {
      if (isSysadmin()) {
        throw new VDocException(LocalizationMap
            .getString("error.setNoConnectionAllowed.sysadmin"), new String[] {});
      } else if (isAnonymous()) {
        throw new VDocException(
            LocalizationMap.getString("error.setNoConnectionAllowed.anonymous"), new String[] {});
      }
    }
    super.setConnectionAllowed(connectionAllowed);
  }

  public void setOrganization(IOrganization organization) {
    super.setOrganization(organization);

    // sysadmin and anonymous keep their connection flag. For everyone else the flag follows the
    // organization chain when enabled and is always false when disabled.
    if (organization != null && !isAnonymous() && !isSysadmin()) {
      if (isEnable()) {
        setConnectionAllowed(((Organization) organization).isOrganizationAndParentsActive());
      } else {
        setConnectionAllowed(false);
      }
    }
  }

  public boolean isMemberOf(IGroup group, boolean recursive) {
    if (group == null) {
      return false;
    }
    // non recursive can use the direct link collection
    if (!recursive) {
      return getParents().contains(group);
    }
    // recursive mode is a little more complicated
    else {

      return getAllParents().contains(group);
    }
  }

  public boolean isMemberOf(IRole role, boolean recursive) {
    // Any role that is not an OperatorRole must be an IProfile, otherwise the cast throws
    // ClassCastException.
    if (role instanceof OperatorRole) {
      Collection<User> users =
          recursive ? ((OperatorRole) role).getAllMembers() : ((OperatorRole) role).getMembers();
      return users.contains(this);
    } else
      return isMemberOf((IProfile) role, recursive);
  }

  public boolean isMemberOf(IProfile profile, boolean recursive) {
    // non recursive can use the direct link collection
    if (!recursive) {

      return getProfiles().contains(profile);
    }
    // recursive mode is a little more complicated
    else {

      return getAllProfiles().contains(profile);
    }
  }

  public boolean isMemberOf(IOrganization organization, boolean recursive) {
    // Returns false both for a null argument and for a user without an organization.
    if (organization == null || getOrganization() == null) {
      return false;
    }
    if (!recursive) {
      return organization.equals(getOrganization());
    }
    // recursive mode
    else {
      if (organization.equals(getOrganization())) {
        return true;
      } else {
        // Walks up from the user's organization, so membership is true for any ancestor of it.
        for (IOrganization iOrganization = getOrganization().getParent(); iOrganization != null; iOrganization =
            iOrganization.getParent()) {
          if (iOrganization.equals(organization)) {
            return true;
          }
        }
        return false;
      }
    }
  }

  public boolean isMemberOf(ILocalization localization, boolean recursive) {
    if (localization == null || getLocalization() == null) {
      return false;
    }
    if (!recursive) {
      return localization.equals(getLocalization());
    }
    // recursive mode
    else {
      if (localization.equals(getLocalization())) {
        return true;
      } else {
        for (ILocalization iLocalization = getLocalization().getParent(); iLocalization != null; iLocalization =
            iLocalization.getParent()) {
          if (iLocalization.equals(localization)) {
            return true;
          }
        }
        return false;
      }
    }
  }

  /**
   * Is Sysadmin
   * 
   */
  public boolean isSysadmin() {
    // Exact, case-sensitive match on the login.
    return "sysadmin".equals(getLogin());
  }

  // //////////////////////////////////////////////////////////////////////
  //
  // AUTHENTICATION
  //
  // //////////////////////////////////////////////////////////////////////
  /**
   * Set the password of the user.
   * 
   * @param password
   */
  public void setPassword(String password) {
    VDocManagers.getDirectoryManager().setUserPassword(this, password);
  }

  /**
   * Set User expiration.
   * 
   * @param expirationDate
   * @deprecated (use {@link #setExpirationDate(Date)})
   */
  @Deprecated
  public void setExpiration(Date expirationDate) {
    setExpirationDate(expirationDate);
  }

  /**
   * Set User 's last connexion
   * 
   */
  public void setLastVisite(Date date) {
    setLastVisitedDate(date);
  }


  /**
   * passwordAlert()
   * 
   * @return true if the password is about to expire according to the alert, false if validity
   *         period is end.
   */
  public boolean passwordAlert() {
    if (isSysadmin()) {
      return false;
    }
    if (getLastPasswordUpdate() == null) {
      return false;
    }

    int validity = getNbDaysPasswordIsStillValid();

    // Covers both "expiry disabled" and "already expired"; no alert is raised in either case.
    if (validity == 0) {
      return false;
    }
    int alert = ConfigurationHelper.getInt("com.galtefen.directory.password.alert", 0);


    if (alert == 0) {
      return false;
    }

    // With alert set to 7, passwords with 1 to 7 days left raise the alert and 8 or more do not.
    return (validity <= alert);
  }

  /**
   * 
   * @return true if the password is still valid.
   */
  public boolean checkPasswordValidity() {
    // for sysadmin, just check the last password update : the validity is not taken into account.
    if (isSysadmin()) {
      // For sysadmin only the presence of a recorded update matters; the validity period is not
      // applied.
      return (getLastPasswordUpdate() != null);
    }
    // Any non-null external id counts here, even a blank one, whereas isExternal requires
    // non-blank text.
    if (getExternalId() != null) {
      return true;
    }
    if (getLastPasswordUpdate() == null) {
      return false;
    }
    int validity = ConfigurationHelper.getInt("com.galtefen.directory.password.validity", 0);
    if (validity == 0) {
      return true;
    }

    return (getNbDaysPasswordIsStillValid() > 0);
  }

  /**
   * Get the number of days to wait before the user s password expire.
   * 
   * @return the number of days the password stay valid
   */
  public int getNbDaysPasswordIsStillValid() {
    int result = 0;
    int validity = 0;

    validity = ConfigurationHelper.getInt("com.galtefen.directory.password.validity", 0);

    // A validity of 0 means passwords never expire, yet 0 is also returned for an expired
    // password, so callers must read the configured validity to tell the two apart.
    if (validity == 0) {
      return 0;
    } else {
      // GET THE LAST PASSWORD UPDATE DATE
      Date pwdDate = getLastPasswordUpdate();

      // GET THE CURRENT DATE
      Date now = new Date();
      Calendar calNow = Calendar.getInstance();
      calNow.setTime(now);

      // CALCULATE THE EXPIRATION DATE
      Date endDate = new Date(pwdDate.getTime());
      Calendar calEnd = Calendar.getInstance();
      calEnd.setTime(endDate);
      // Calendar days are added in the default time zone, so a span crossing a daylight saving
      // change can be an hour shorter or longer than validity * 24 hours.
      calEnd.add(Calendar.DATE, validity);
      endDate = calEnd.getTime();

      if (now.compareTo(endDate) >= 0) {
        // PASSWORD EXPIRED
        return 0;
      } else {
        // Rounded to the nearest whole day. With 90 days of validity and the last update 89.6 days
        // ago, 0.4 days remain, which rounds to 0; 0.6 days would round to 1.
        Long diff = (endDate.getTime() - now.getTime());
        Double doubleDiff = diff.doubleValue();
        Double division = new Double(1000 * 60 * 60 * 24);
        result = (int) Math.round((doubleDiff.doubleValue() / division.doubleValue()));
        return result;
      }

    }
  }


  public boolean isSubscriber(IMailingList mailingList) {
    return VDocManagers.getMailingManager().isMailingListSubscriber((MailingList) mailingList, this);
  }

  /**
   * Return the jdo User
   */
  public Object getNativeObject() {
    if (cachedNativeObject == null) {
      try {

        // try the static getJdoUser
        Class turbineSecurity = Class.forName("org.apache.turbine.services.security.TurbineSecurity");
        // Resolved by reflection, so the class is needed only at runtime. Any failure, including a
        // missing class, becomes a RuntimeException, and the result is cached after the first
        // lookup.
        Method m = turbineSecurity.getMethod("getJdoUser", User.class);
        cachedNativeObject = m.invoke(null, this);

      } catch (Exception e) {
        throw new RuntimeException("Cannot find jdo User : " + e.toString(), e);
      }
    }
    return cachedNativeObject;

  }

  public void enable() {
    // Enabling sysadmin or anonymous throws rather than doing nothing.
    if (!isSysadmin() && !isAnonymous()) {
      super.enable();
      // Now we have to check if the parent organization is activate
      if (getOrganization() != null) {
        // An enabled user may still be denied connection while the organization or one of its
        // parents is inactive.
        setConnectionAllowed(getOrganization().isOrganizationAndParentsActive());
      } else {
        setConnectionAllowed(true);
      }
    } else {
      throw new VDocException(LocalizationMap.getString("account.error"), new String[] {});
    }

  }

  public void disable() {
    if (isSysadmin()) {
      throw new VDocException(LocalizationMap.getString("error.disable.sysadmin"), new String[] {});
    } else if (isAnonymous()) {
      throw new VDocException(LocalizationMap.getString("error.disable.anonymous"),
          new String[] {});
    }
    // Connection is revoked and authentication keys and the pending password request are removed
    // as well, so the user cannot get back in through any of them.
    super.disable();
    setConnectionAllowed(false);
    VDocManagers.getSecurityManager().deleteAuthenticationKeys(this);

    // delete password request uuid
    setPasswordRequestUID(null);
  }


  public void onBeforeSave(IContext context) {
    super.onBeforeSave(context);


    Long id = null;
    if (getId() != null)
      id = getId().toLong();

    // Logins are compared in lower case, so "Bob" and "bob" clash. The user's own id is excluded
    // so saving an existing user does not find itself; status 0 skips the check.
    if ((getStatus() != 0) && (getLogin() != null)) {
      User userWithSameLogin =
          VDocManagers.getDirectoryManager().getUserByLoginAndIdNotEqualLowerCase(
              getLogin().toLowerCase(), id);
      if (userWithSameLogin != null) {
        throw new VDocException(LocalizationMap.getString("error.badUsage.duplicatedLogin",
            context.getLanguage(), new String[] {getLogin()}), new String[] {});
      }
    }

    // check full name
    setFullName(getFirstName() + " " + getLastName());

    // check email valid
    if (StringUtils.isNotEmpty(getEmail()) && !ValidatorHelper.validate(getEmail(), "email")) {
      throw new VDocException(LocalizationMap.getString("error.badUsage.invalidEmail",
          context.getLanguage(), new String[] {getLogin()}), new String[] {});

    }

    // check organization is not null
    if (!isSysadmin() && !isAnonymous() && getOrganization() == null) {
      throw new VDocException(LocalizationMap.getString("error.badUsage.userWithoutOrganization",
          context.getLanguage(), new String[] {getLogin()}), new String[] {});
    }

  }

  public void onBeforeDelete(IContext context) {
    // if the user is the operator of a role, do not delete it !
    List<OperatorRole> roles =
        VDPManagers.getRoleManager().getOperatorRolesByMember(this).getItems(0, 1);
    if (!roles.isEmpty()) {
      OperatorRole operatorRole = roles.get(0);
      throw new VDocException("error.directory.process.role", new String[] {operatorRole.getLabel(),
              operatorRole.getCatalog().getLabel()});
    }

    // if the user is the intervene of a process, do not delete it !
    List<TaskOperators> taskOperators =
        VDPManagers.getActivityManager().getTaskOperatorsByUser(this).getItems(0, 1);
    if (!taskOperators.isEmpty()) {
      TaskOperators taskOperator = taskOperators.get(0);
      Workflow workflow =
          taskOperator.getTaskInstance().getWorkflowInstance().getWorkflow();
      throw new VDocException("error.directory.process.intervene",
          new String[] {workflow.getCatalog().getLabel(),
              workflow.getCatalog().getProject().getLabel()});
    }

    // we cache the old avatar and set null, to allow deletion, which
    // will be done after the persistence layer is killing this user
    // see onAfterDelete for deletion of this avatar
    if (getAvatar() != null) {
      // The avatar is unlinked before super.onBeforeDelete so the user can be removed while still
      // referring to it; onAfterDelete deletes the file afterwards.
      oldAvatar = getAvatar();
    }
    setAvatar(null);
    super.onBeforeDelete(context);
  }

  // ////////////////////////////////////////////////////////////
  //
  // ADVANCED scopes
  //
  // /////////////////////////////////////////////////////////////

  /**
   * Advanced
   * 
   */
  public boolean isGeographicalScopeInherited() {
    // Scopes are inherited only while the user has none of their own and belongs to an
    // organization.
    return (getOrganization() != null && getGeographicalScopesInternal().isEmpty());
  }

  /**
   * Advanced
   * 
   */
  public void breakGeographicalScopeInheritance() {
    if (isGeographicalScopeInherited()) {
      // Copies the organization's scopes into the user's own set, so adding a scope afterwards
      // does not lose the inherited ones.
      Set<LocalizationScope> inheritedScopes = getOrganization().getGeographicalScopes();
      for (LocalizationScope inheritedScope : inheritedScopes) {
        addGeographicalScopeInternal(new LocalizationScope(inheritedScope.getLocalization(),
            inheritedScope.isHeritable()));
      }
    }
  }

  public Set<LocalizationScope> getGeographicalScopes() {
    Set<LocalizationScope> localizationScopes = getGeographicalScopesInternal();
    if (localizationScopes.isEmpty() && getOrganization() != null) {
      if (!getOrganization().getGeographicalScopes().isEmpty()) {
        // The organization's scopes are returned as a new set, so changing the result does not
        // change the organization.
        return new HashSet<LocalizationScope>(getOrganization().getGeographicalScopes());
      }
    }
    return localizationScopes;

  }

  public void removeGeographicalScope(IDirectoryLocalizationScope geographicalScope) {
    // Has no effect while scopes are inherited; the organization's scopes cannot be removed
    // through the user.
    if (!isGeographicalScopeInherited()) {
      removeGeographicalScopeInternal(geographicalScope);
    }
  }

  public Set<Localization> getGeographicalScopeLocalizations() {
    Set<Localization> ret = new HashSet<Localization>();
    for (LocalizationScope scope : getGeographicalScopes()) {
      ret.add(scope.getLocalization());
      // heritable scope
      if (scope.isHeritable()) {
        // A heritable scope also covers every localization below it.
        for (Localization child : scope.getLocalization().getAllLocalizations()) {
          ret.add(child);
        }
      }
    }
    return ret;
  }

  public Set<Organization> getOrganizationalScopeOrganizations() {
    Set<Organization> ret = new HashSet<Organization>();
    for (OrganizationScope scope : getOrganizationalScopes()) {
      ret.add(scope.getOrganization());
      // heritable scope
      if (scope.isHeritable()) {
        // A heritable scope also covers every organization below it.
        for (Organization child : scope.getOrganization().getAllOrganizations()) {
          ret.add(child);
        }
      }
    }
    return ret;
  }

  public void addGeographicalScope(IDirectoryLocalizationScope geographicalScope) {
    if (geographicalScope != null) {
      if (isGeographicalScopeInherited()) {
        breakGeographicalScopeInheritance();
      }
      boolean isScopeAlreadyPresent = false;
      Iterator<LocalizationScope> existingScopesIterator =
          getGeographicalScopesInternal().iterator();
      while (existingScopesIterator.hasNext() && isScopeAlreadyPresent == false) {
        LocalizationScope localizationScope = existingScopesIterator.next();
        // Duplicates are matched on localization alone, so a second scope with a different
        // heritable flag is ignored.
        isScopeAlreadyPresent =
            localizationScope.getLocalization().equals(geographicalScope.getLocalization());
      }
      if (!isScopeAlreadyPresent) {
        addGeographicalScopeInternal(geographicalScope);
      }
    }
  }

  public void clearGeographicalScopes() {
    if (!isGeographicalScopeInherited()) {
      clearGeographicalScopesInternal();
    }
  }

  /**
   * Advanced
   * 
   */
  public boolean isOrganizationalScopeInherited() {
    return (getOrganization() != null && getOrganizationalScopesInternal().isEmpty());
  }

  /**
   * Advanced
   * 
   */
  public void breakOrganizationalScopeInheritance() {
    if (isOrganizationalScopeInherited()) {
      // The inherited organizational scope is the user's own organization, marked heritable.
      addOrganizationalScopeInternal(new OrganizationScope(getOrganization(), true));
    }
  }

  public Set<OrganizationScope> getOrganizationalScopes() {
    Set<OrganizationScope> organizationScopes = getOrganizationalScopesInternal();
    if (organizationScopes.isEmpty() && getOrganization() != null) {
      // A one-element set built on each call, so changing it does not affect the user.
      OrganizationScope organizationScope = new OrganizationScope(getOrganization(), true);
      Set<OrganizationScope> inheritedOrganizationScopes = new HashSet<OrganizationScope>();
      inheritedOrganizationScopes.add(organizationScope);
      return inheritedOrganizationScopes;

    } else {
      return organizationScopes;
    }

  }

  public void removeOrganizationalScope(IDirectoryOrganizationScope organizationalScope) {
    if (!isOrganizationalScopeInherited()) {
      removeOrganizationalScopeInternal(organizationalScope);
    }
  }

  public void addOrganizationalScope(IDirectoryOrganizationScope organizationScope) {
    if (organizationScope != null) {
      if (isOrganizationalScopeInherited()) {
        breakOrganizationalScopeInheritance();
      }

      boolean isScopeAlreadyPresent = false;
      Iterator<OrganizationScope> existingScopesIterator =
          getOrganizationalScopesInternal().iterator();
      while (existingScopesIterator.hasNext() && isScopeAlreadyPresent == false) {
        OrganizationScope existingScope = existingScopesIterator.next();
        isScopeAlreadyPresent =
            existingScope.getOrganization().equals(organizationScope.getOrganization());
      }
      if (!isScopeAlreadyPresent) {
        addOrganizationalScopeInternal(organizationScope);
      }
    }
  }

  public void clearOrganizationalScopes() {
    if (!isOrganizationalScopeInherited()) {
      clearOrganizationalScopesInternal();
    }
  }

  /**
   * Return a cached create permission
   * 
   * @return the cached create permissions of the type
   */
  public List<Permission> getCachedCreationPermission(String type, boolean refreshCache) {
    // The first call loads every matching permission in one query and groups them by type, so the
    // type argument plays no part in the load.
    if (cachedCreatePermissions == null) {
      // Initialization
      cachedCreatePermissions = new HashMap<String, List<Permission>>();

      List<Integer> flags = new ArrayList<Integer>();
      flags.add(Integer.valueOf(9));
      Iterator<Permission> iter =
          VDocManagers.getSecurityManager().getPermissionsByType(this, null, false, 0, flags)
              .iterator();

      while (iter.hasNext()) {
        Permission p = iter.next();
        List<Permission> perms = cachedCreatePermissions.get(p.getType());
        if (perms == null) {
          perms = new ArrayList<Permission>();
          cachedCreatePermissions.put(p.getType(), perms);
        }
        perms.add(p);
      }
    } else if (refreshCache) {
      List<Integer> flags = new ArrayList<Integer>();
      flags.add(Integer.valueOf(9));
      cachedCreatePermissions.put(type, VDocManagers.getSecurityManager().getPermissionsByType(
          this, type, false, 0, flags));
    }
    List<Permission> ret = cachedCreatePermissions.get(type);
    // A type with no cached entry gets a fresh empty list that is not stored in the cache.
    if (ret != null)
      return ret;
    else
      return new ArrayList<Permission>();
  }

  /**
   * Return the cached security tests map.
   * 
   * @return the cached security tests
   */
  public Map<String, Boolean> getCachedSecurityTests() {
    // Transient fields are null after deserialization, so the field initializer cannot be relied
    // on.
    if (cachedSecurityTests == null) {
      cachedSecurityTests = new HashMap<String, Boolean>();
    }
    return cachedSecurityTests;
  }

  /**
   * Returns the cache Hashmap key for this parameters set
   */
  public static String getCachedMapKey(String type, ISecuritySupport parent,
      boolean recurseChildren, boolean acceptInstances, int permissionLevel,
      Collection<Integer> flags) {
    StringBuilder key = new StringBuilder(type);
    // The parent is appended through its toString; a null parent becomes "null".
    key.append("-").append(parent);
    key.append("-").append(recurseChildren);
    key.append("-").append(acceptInstances);
    key.append("-").append(permissionLevel);
    if (flags != null) {
      List<Integer> flagList = new ArrayList<Integer>(flags);
      // Sorting makes the key independent of flag order. Type "doc", parent null, true, false, 2
      // and flags [3, 1] give "doc-null-true-false-213".
      Collections.sort(flagList);
      for (Integer flag : flagList) {
        key.append(flag);
      }
    }
    return key.toString();
  }

  /**
   * Clear cached CreatePermissions
   */
  public void clearCreatePermissions() {
    cachedCreatePermissions = null;
  }

  /**
   * Clear cached CreatePermissions of a type
   */
  public void clearCreatePermissions(String type) {
    // Regenerate the cache for the one type
    getCachedCreationPermission(type, true);
  }

  /**
   * Clear cached SecurityTests
   */
  public void clearCachedSecurityTests() {
    getCachedSecurityTests().clear();
  }

  /**
   * Clear all the caches
   */
  public void clearCache() {
    clearCachedSecurityTests();
    clearCreatePermissions();
    // Clear links
    allParents = null;
    allProfiles = null;
    // Clear subject
    subject = null;
    // The subject and link caches are reset along with the permission caches.
    this.release();
  }


  /**
   * get the password decoded *does not persist this*
   * 
   * @return the password decoded
   */
  public String getPasswordDecoded() {
    return passwordDecoded;
  }

  /**
   * sets the password decoded *does not persist this*
   * 
   * @param passwordDecoded
   */
  public void setPasswordDecoded(String passwordDecoded) {
    this.passwordDecoded = passwordDecoded;
  }

  public void setLanguage(String language) {
    setConfigLanguage(language);
  }

  /**
   * returns the default date user s creation
   * 
   * @return the default date user s creation
   */
  public Date getCreatedDate() {
    return getCreated();
  }

  /**
   * returns default modification date
   * 
   * @return the default modification date
   */
  public Date getModifiedDate() {
    return getModified();
  }

  /**
   * unlock user
   */
  public void unlock() {
    // The failure date, attempt counter and lock flag are all reset together.
    setLastFailedLoginDate(null);
    setLoginAttempts(0);
    setLocked(false);
  }

  public void onAvatarChanged(IContext context, DBFile oldValue, DBFile newValue) {
    super.onAvatarChanged(context, oldValue, newValue);

    // oldvalue is replaced or deleted, keep it
    // it is deleted in onAfterSave or onAfterDelete
    if (oldValue != null && !oldValue.equals(newValue)) {
      oldAvatar = oldValue;
    }
  }

  public void setPasswordRequestUID(String passwordRequestUID) {
    super.setPasswordRequestUID(passwordRequestUID);

    if (org.apache.commons.lang.StringUtils.isNotEmpty(passwordRequestUID))
      setPasswordRequestDate(new Date());
    else
      setPasswordRequestDate(null);
  }

  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof User)) {
      return false;
    }
    
    User user = (User) obj;
    // A user without an id is equal only to itself, even when compared with another unsaved user.
    return getId() != null && getId().equals(user.getId());
  }

  public int hashCode() {
    // Consistent with equals, because only users with the same id compare equal, and then class
    // name and id match too.
    return ObjectUtils.genericHashCode(new Object[] {getClass().getSimpleName(), getId()});
  }
  
  
  public boolean isExternal() {
	  // A blank or whitespace-only external id does not make the user external.
	  return (getExternalId() != null && getExternalId().trim().length() > 0);
  }

  /**
   * Returns the user's JAAS subject.
   * 
   * @return the user's JAAS subject
   */
  public Subject getSubject() {
    return subject;
  }

  /**
   * Sets the user's JAAS subject.
   * 
   * @param subject
   */
  public void setSubject(Subject subject) {
    this.subject = subject;
  }



}
