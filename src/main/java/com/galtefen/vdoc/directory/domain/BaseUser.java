/*
 * Most getters read one field of the user entity, and most setters store in that field what
 * changed returns when given the field name, the current value and the new one. Links to other
 * domain objects (organization, localization, manager, assistant, hierarchical manager, avatar)
 * are passed to changed as domain objects, then stored as their entities through getEntityObject
 * and read back through getDomainObject. Parents, profiles and scopes are read from or edited
 * directly on the entity's collections, without going through changed. fireFieldsChanged looks up
 * the "avatar" key in the field history to call a subclass hook before the inherited notification
 * runs.
 */
package com.galtefen.vdoc.directory.domain;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.fc.file.entities.DBFileEntity;
import com.galtefen.vdoc.directory.entities.GroupEntity;
import com.galtefen.vdoc.directory.entities.LocalizationEntity;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;
import com.galtefen.vdoc.directory.entities.ProfileEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDirectoryLocalizationScope;
import com.galtefen.vdoc.sdk.interfaces.IDirectoryOrganizationScope;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * Fields of a user, kept in its entity.
 */
public abstract class BaseUser extends DirectoryObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the given entity as it is: this constructor does not itself call initialize, so
	 * connectionAllowed and other values already on the entity are not overwritten.
	 */
	public BaseUser(UserEntity entity) {
		super(entity);
	}

	/**
	 * A fresh entity is initialized after super has wrapped it, so a new user starts with
	 * connectionAllowed true.
	 */
	public BaseUser() {
		this(new UserEntity());
		initialize();
	}

	/**
	 * The flag is set straight on the entity after the inherited initialization, not through
	 * setConnectionAllowed, so this default is not passed to changed.
	 */
	public void initialize() {
		super.initialize();
		getEntity().connectionAllowed = true;
	}

	/**
	 * The cast holds as long as the wrapped entity is a UserEntity, which both constructors pass
	 * to super.
	 */
	public UserEntity getEntity() {
		return (UserEntity) super.getEntity();
	}

	public String getProtocolURI() {
		return "uri://vdoc/user/" + getId();
	}

	public String getLogin() {
		return getEntity().login;
	}

	public void setLogin(String login) {
		getEntity().login = changed("login", getEntity().login, login);
	}

	public String getFirstName() {
		return getEntity().firstName;
	}

	public void setFirstName(String firstName) {
		getEntity().firstName = changed("firstName", getEntity().firstName, firstName);
	}

	public String getLastName() {
		return getEntity().lastName;
	}

	public void setLastName(String lastName) {
		getEntity().lastName = changed("lastName", getEntity().lastName, lastName);
	}

	public String getFullName() {
		return getEntity().fullName;
	}

	public void setFullName(String fullName) {
		getEntity().fullName = changed("fullName", getEntity().fullName, fullName);
	}

	public String getEmail() {
		return getEntity().email;
	}

	public void setEmail(String email) {
		getEntity().email = changed("email", getEntity().email, email);
	}

	public String getConfigLanguage() {
		return getEntity().configLanguage;
	}

	public void setConfigLanguage(String configLanguage) {
		getEntity().configLanguage = changed("configLanguage", getEntity().configLanguage, configLanguage);
	}

	public String getTimeZone() {
		return getEntity().timeZone;
	}

	public void setTimeZone(String timeZone) {
		getEntity().timeZone = changed("timeZone", getEntity().timeZone, timeZone);
	}

	public String getTitle() {
		return getEntity().title;
	}

	public void setTitle(String title) {
		getEntity().title = changed("title", getEntity().title, title);
	}

	public String getPhoneNumber() {
		return getEntity().phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		getEntity().phoneNumber = changed("phoneNumber", getEntity().phoneNumber, phoneNumber);
	}

	public String getMobilePhoneNumber() {
		return getEntity().mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		getEntity().mobilePhoneNumber = changed("mobilePhoneNumber", getEntity().mobilePhoneNumber, mobilePhoneNumber);
	}

	public String getFaxNumber() {
		return getEntity().faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		getEntity().faxNumber = changed("faxNumber", getEntity().faxNumber, faxNumber);
	}

	public String getSkin() {
		return getEntity().skin;
	}

	public void setSkin(String skin) {
		getEntity().skin = changed("skin", getEntity().skin, skin);
	}

	public String getSex() {
		return getEntity().sex;
	}

	public void setSex(String sex) {
		getEntity().sex = changed("sex", getEntity().sex, sex);
	}

	public String getNickName() {
		return getEntity().nickName;
	}

	public void setNickName(String nickName) {
		getEntity().nickName = changed("nickName", getEntity().nickName, nickName);
	}

	public String getAddress1() {
		return getEntity().address1;
	}

	public void setAddress1(String address1) {
		getEntity().address1 = changed("address1", getEntity().address1, address1);
	}

	public String getAddress2() {
		return getEntity().address2;
	}

	public void setAddress2(String address2) {
		getEntity().address2 = changed("address2", getEntity().address2, address2);
	}

	public String getZipcode() {
		return getEntity().zipcode;
	}

	public void setZipcode(String zipcode) {
		getEntity().zipcode = changed("zipcode", getEntity().zipcode, zipcode);
	}

	public String getCity() {
		return getEntity().city;
	}

	public void setCity(String city) {
		getEntity().city = changed("city", getEntity().city, city);
	}

	public String getCountry() {
		return getEntity().country;
	}

	public void setCountry(String country) {
		getEntity().country = changed("country", getEntity().country, country);
	}

	public String getEmployeeNumber() {
		return getEntity().employeeNumber;
	}

	public void setEmployeeNumber(String employeeNumber) {
		getEntity().employeeNumber = changed("employeeNumber", getEntity().employeeNumber, employeeNumber);
	}

	public String getUserFunction() {
		return getEntity().userFunction;
	}

	public void setUserFunction(String userFunction) {
		getEntity().userFunction = changed("userFunction", getEntity().userFunction, userFunction);
	}

	public String getSocialCategory() {
		return getEntity().socialCategory;
	}

	public void setSocialCategory(String socialCategory) {
		getEntity().socialCategory = changed("socialCategory", getEntity().socialCategory, socialCategory);
	}

	public String getContractType() {
		return getEntity().contractType;
	}

	public void setContractType(String contractType) {
		getEntity().contractType = changed("contractType", getEntity().contractType, contractType);
	}

	public Date getActivationDate() {
		return getEntity().activationDate;
	}

	public void setActivationDate(Date activationDate) {
		getEntity().activationDate = changed("activationDate", getEntity().activationDate, activationDate);
	}

	public Date getEntry() {
		return getEntity().entry;
	}

	public void setEntry(Date entry) {
		getEntity().entry = changed("entry", getEntity().entry, entry);
	}

	public Date getExit() {
		return getEntity().exit;
	}

	public void setExit(Date exit) {
		getEntity().exit = changed("exit", getEntity().exit, exit);
	}

	public Date getBirthday() {
		return getEntity().birthday;
	}

	public void setBirthday(Date birthday) {
		getEntity().birthday = changed("birthday", getEntity().birthday, birthday);
	}

	public long getJdoId() {
		return getEntity().jdoId;
	}

	public void setJdoId(long jdoId) {
		getEntity().jdoId = changed("jdoId", getEntity().jdoId, jdoId);
	}

	public boolean isConnectionAllowed() {
		return getEntity().connectionAllowed;
	}

	/**
	 * Stored on the entity apart from isActive, which reads the inherited enable state instead of
	 * an entity field.
	 */
	public void setConnectionAllowed(boolean connectionAllowed) {
		getEntity().connectionAllowed = changed("connectionAllowed", getEntity().connectionAllowed, connectionAllowed);
	}

	public boolean isActive() {
		return isEnable();
	}

	/**
	 * Enables the user, or disables him (false or null).
	 */
	public void setActive(Boolean active) {
		// Comparing against Boolean.TRUE needs no unboxing, so a null argument takes the disable
		// branch instead of throwing.
		if (Boolean.TRUE.equals(active)) {
			enable();
		} else {
			disable();
		}
	}

	public Date getExpirationDate() {
		return getEntity().expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		getEntity().expirationDate = changed("expirationDate", getEntity().expirationDate, expirationDate);
	}

	public Date getLastVisitedDate() {
		return getEntity().lastVisitedDate;
	}

	public void setLastVisitedDate(Date lastVisitedDate) {
		getEntity().lastVisitedDate = changed("lastVisitedDate", getEntity().lastVisitedDate, lastVisitedDate);
	}

	public Date getLastPasswordUpdate() {
		return getEntity().lastPasswordUpdate;
	}

	public void setLastPasswordUpdate(Date lastPasswordUpdate) {
		getEntity().lastPasswordUpdate = changed("lastPasswordUpdate", getEntity().lastPasswordUpdate, lastPasswordUpdate);
	}

	public Date getLastFailedLoginDate() {
		return getEntity().lastFailedLoginDate;
	}

	public void setLastFailedLoginDate(Date lastFailedLoginDate) {
		getEntity().lastFailedLoginDate = changed("lastFailedLoginDate", getEntity().lastFailedLoginDate, lastFailedLoginDate);
	}

	public Integer getLoginAttempts() {
		return getEntity().loginAttempts;
	}

	/**
	 * Takes a primitive int while getLoginAttempts returns an Integer, so a caller cannot pass
	 * null through this setter.
	 */
	public void setLoginAttempts(int loginAttempts) {
		getEntity().loginAttempts = changed("loginAttempts", getEntity().loginAttempts, loginAttempts);
	}

	public boolean isLocked() {
		return getEntity().locked;
	}

	public void setLocked(boolean locked) {
		getEntity().locked = changed("locked", getEntity().locked, locked);
	}

	public String getPasswordRequestUID() {
		return getEntity().passwordRequestUID;
	}

	public void setPasswordRequestUID(String passwordRequestUID) {
		getEntity().passwordRequestUID = changed("passwordRequestUID", getEntity().passwordRequestUID, passwordRequestUID);
	}

	public Date getPasswordRequestDate() {
		return getEntity().passwordRequestDate;
	}

	public void setPasswordRequestDate(Date passwordRequestDate) {
		getEntity().passwordRequestDate = changed("passwordRequestDate", getEntity().passwordRequestDate, passwordRequestDate);
	}

	public Organization getOrganization() {
		return (Organization) getDomainObject(getEntity().organization);
	}

	/**
	 * Accepts any IOrganization, but the entity obtained through getEntityObject is cast to
	 * OrganizationEntity, so the argument must be backed by one.
	 */
	public void setOrganization(IOrganization organization) {
		// changed gets the old and new domain objects before the entity reference is replaced, so
		// getOrganization still returns the old value at that point. Its return value is ignored
		// here.
		changed("organization", getOrganization(), organization);
		getEntity().organization = (OrganizationEntity) getEntityObject(organization);
	}

	public Localization getLocalization() {
		return (Localization) getDomainObject(getEntity().localization);
	}

	public void setLocalization(Localization localization) {
		changed("localization", getLocalization(), localization);
		getEntity().localization = (LocalizationEntity) getEntityObject(localization);
	}

	/**
	 * @return the password as stored (hashed)
	 */
	public String getPassword() {
		// No setter for the password exists in this class.
		return getEntity().password;
	}

	public User getManager() {
		return (User) getDomainObject(getEntity().manager);
	}

	/**
	 * The manager, assistant and hierarchical manager setters all take the concrete User and store
	 * its UserEntity, in the same changed-then-replace order as setOrganization.
	 */
	public void setManager(User manager) {
		changed("manager", getManager(), manager);
		getEntity().manager = (UserEntity) getEntityObject(manager);
	}

	public User getAssistant() {
		return (User) getDomainObject(getEntity().assistant);
	}

	public void setAssistant(User assistant) {
		changed("assistant", getAssistant(), assistant);
		getEntity().assistant = (UserEntity) getEntityObject(assistant);
	}

	public User getHierarchicalManager() {
		return (User) getDomainObject(getEntity().hierarchicalManager);
	}

	public void setHierarchicalManager(User hierarchicalManager) {
		changed("hierarchicalManager", getHierarchicalManager(), hierarchicalManager);
		getEntity().hierarchicalManager = (UserEntity) getEntityObject(hierarchicalManager);
	}

	public DBFile getAvatar() {
		return (DBFile) getDomainObject(getEntity().avatar);
	}

	public void setAvatar(DBFile avatar) {
		// The "avatar" field name given to changed is the key fireFieldsChanged looks for in the
		// field history.
		changed("avatar", getAvatar(), avatar);
		getEntity().avatar = (DBFileEntity) getEntityObject(avatar);
	}

	/**
	 * Tells the subclasses of a new avatar before the triggers are told of the changes.
	 */
	public void fireFieldsChanged(IContext context) {
		// The hook fires only when the history holds an avatar entry. The old avatar is the value
		// stored in that history, and the new one is read from the entity.
		if (getFieldHistory().containsKey("avatar")) {
			onAvatarChanged(context, (DBFile) getFieldHistory().get("avatar"), getAvatar());
		}
		// Called in every case, so the other changed fields are still reported when the avatar did
		// not change.
		super.fireFieldsChanged(context);
	}

	/**
	 * Does nothing here; subclasses override it to react to a new avatar.
	 */
	public void onAvatarChanged(IContext context, DBFile oldValue, DBFile newValue) {
	}

	/**
	 * Builds a new list on each call, mapping each parent entity to its Group, so editing the
	 * result leaves the user's parents unchanged. Use addParent or removeParent instead.
	 */
	public Collection<Group> getParents() {
		Collection<Group> parents = new ArrayList<Group>();
		for (GroupEntity parent : getEntity().parents) {
			parents.add((Group) getDomainObject(parent));
		}
		return parents;
	}

	public void addParent(IGroup parent) {
		// The argument must be a Group, since it is cast to reach its entity. The entity
		// collection is edited directly, without going through changed.
		getEntity().parents.add(((Group) parent).getEntity());
	}

	public void removeParent(IGroup parent) {
		getEntity().parents.remove(((Group) parent).getEntity());
	}

	/**
	 * Also builds a new list on each call; this class has no method that adds or removes profiles.
	 */
	public Collection<Profile> getProfiles() {
		Collection<Profile> profiles = new ArrayList<Profile>();
		for (ProfileEntity profile : getEntity().profiles) {
			profiles.add((Profile) getDomainObject(profile));
		}
		return profiles;
	}

	public Set<LocalizationScope> getGeographicalScopesInternal() {
		// Returns the entity's own set, not a copy, so edits to it change the user's geographical
		// scopes directly.
		return getEntity().geographicalScopes;
	}

	public void addGeographicalScopeInternal(IDirectoryLocalizationScope geographicalScope) {
		// Adding casts the argument to LocalizationScope, while removal passes the interface type
		// as is and relies on the set's own equality to find it.
		getEntity().geographicalScopes.add((LocalizationScope) geographicalScope);
	}

	public void removeGeographicalScopeInternal(IDirectoryLocalizationScope geographicalScope) {
		getEntity().geographicalScopes.remove(geographicalScope);
	}

	public void clearGeographicalScopesInternal() {
		// Empties the entity's set in place, without going through changed, like the add and
		// remove methods.
		getEntity().geographicalScopes.clear();
	}

	public Set<OrganizationScope> getOrganizationalScopesInternal() {
		// Returns the entity's own set, as for the geographical scopes.
		return getEntity().organizationalScopes;
	}

	public void addOrganizationalScopeInternal(IDirectoryOrganizationScope organizationalScope) {
		// The argument must be an OrganizationScope, since it is cast before being added.
		getEntity().organizationalScopes.add((OrganizationScope) organizationalScope);
	}

	public void removeOrganizationalScopeInternal(IDirectoryOrganizationScope organizationalScope) {
		getEntity().organizationalScopes.remove(organizationalScope);
	}

	public void clearOrganizationalScopesInternal() {
		// Empties the set in place, without going through changed.
		getEntity().organizationalScopes.clear();
	}
}
