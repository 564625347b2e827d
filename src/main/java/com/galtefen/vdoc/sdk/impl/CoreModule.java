package com.galtefen.vdoc.sdk.impl;

import com.galtefen.easysite.ui.servlets.EzsToken;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.configuration.SDKConfiguration;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDynamicLocalizationsWrapper;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.ui.components.IComponentsFactory;
import com.galtefen.vdoc.sdk.interfaces.ui.definitions.IDefinitionsFactory;
import com.galtefen.vdoc.sdk.modules.IBaseLibraryModule;
import com.galtefen.vdoc.sdk.modules.IBaseWorkflowModule;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.modules.ISiteModule;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.ui.components.ComponentsFactory;
import com.galtefen.vdoc.sdk.ui.definitions.DefinitionsFactory;
import com.galtefen.vdoc.security.classes.SecurityContext;
import com.galtefen.vdocportal.services.jdo.JdoServiceAccess;
import com.galtefen.vdocportal.util.ThreadLocalHelper;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.framework.foundation.FakeNavigator;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.ReportCollector;
import com.triactive.jdo.store.OID;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Locale;
import java.util.Properties;

import javax.jdo.PersistenceManager;

import org.apache.commons.lang.StringUtils;
import org.apache.turbine.services.security.UserAccount;

/**
 * This abstract class implements basic module methods
 */
public abstract class CoreModule extends AbstractTranslaterModule implements IModule, Serializable {
	/** Class based logger instance */
	public final static Logger LOGGER = Logger.getLogger(CoreModule.class);
	/** Serial version UID */
	private static final long serialVersionUID = 988512445956369516L;
	/** container properties */
	protected Properties properties;
	/** Sysadmin context */
	private IContext sysadminContext = null;

	/**
	 * Module initialization
	 */
	public void initialize(Properties properties) {
		// A null argument is replaced by an empty set, so later getProperty calls never
		// dereference null.
		if (properties == null)
			this.properties = new Properties();
		else
			this.properties = properties;

		// The language is filled in only when absent, using the language of the JVM default locale
		// (for example "en" on an English default locale).
		if (this.properties.getProperty("language") == null)
			this.properties.setProperty("language", Locale.getDefault().getLanguage());
	}

	/**
	 * Uninitialize module
	 */
	public void unInitialize() {
		/* Do nothing */
	}

	/**
	 * Gets the logged-on user object
	 */
	public IUser getLoggedOnUser() {
		// Lookup order: the root navigator's user; when there is no root navigator, the site
		// module's user; and last, the user account stored on the current thread.
		Navigator navigator = Navigator.getNavigator();
		if (null == navigator || null == navigator.getRootNavigator())
			try {
				// Any exception from the site module is ignored so that the thread-account
				// fallback below still runs.
				ISiteModule siteModule = (ISiteModule) EzsToken.getSiteModule();
				if (siteModule != null && siteModule.getLoggedOnUser() != null)
					return siteModule.getLoggedOnUser();
			} catch (Exception e) {
				/* Falls back to the user account of the current thread */
			}
		else
			return navigator.getRootNavigator().getLoggedOnUser();

		// Reached only without a root navigator and when the site module gave no user. Anything
		// other than a UserAccount yields null.
		Object userAccount = ThreadLocalHelper.getObject("userAccount");
		if (userAccount instanceof UserAccount)
			return getUserByLogin(((UserAccount) userAccount).getLogin());
		else
			return null;
	}

	/**
	 * Returns security context related to the user argument.
	 */
	public IContext getContext(IUser user) {
		// A null user gives a null context plus a debug log entry, not an exception.
		// getLoggedOnUserContext therefore returns null when nobody can be found.
		if (null == user) {
			LOGGER.debug("The user argument should not be null.");
			return null;
		}

		return new SecurityContext(user);
	}

	/**
	 * Alternative to get a context using the user id
	 */
	public IContext getContext(IStorageKey key) {
		// Lookup failures are wrapped in FatalException, which is unchecked because this method
		// declares nothing.
		if (null == key)
			throw new IllegalArgumentException("The key argument should not be null.");

		try {
			return this.getContext(getUser(key));
		} catch (Exception e) {
			throw new FatalException(e);
		}
	}

	/**
	 * Alternative to get a context using the user id
	 */
	public IContext getContext(String externalId) {
		// Only WorkflowModuleException is wrapped here. A null externalId makes getUser throw
		// IllegalArgumentException, which passes through unchanged.
		try {
			return this.getContext(getUser(externalId));
		} catch (WorkflowModuleException ex) {
			throw new FatalException(ex);
		}
	}

	/**
	 * Alternative to get a context using user login
	 */
	public IContext getContextByLogin(String login) {
		if (null == login)
			throw new IllegalArgumentException("The login argument should not be null.");

		try {
			return getContext(getUserByLogin(login));
		} catch (Exception e) {
			throw new FatalException(e);
		}
	}

	/**
	 * Returns security context related to the logged-on user object.
	 */
	public IContext getLoggedOnUserContext() {
		return this.getContext(this.getLoggedOnUser());
	}

	/**
	 * Gets the logged-on user's language with the default localization
	 * language as a fallback instead of null
	 * 
	 * @return the language given by getLanguage, or the default localization
	 *         language otherwise
	 */
	public String getLoggedOnUserLanguage() {
		// getLanguage can return null when a navigator exists without a user format. That case
		// falls back to the default localization language.
		String language = getLanguage();
		if (language == null)
			language = LocalizationMap.getDefaultLocal();

		return language;
	}

	/**
	 * Gets anonymous user object
	 */
	public IUser getAnonymous() {
		return getUserByLogin("anonymous");
	}

	/**
	 * Returns context for anonymous user
	 */
	public IContext getAnonymousContext() {
		return this.getContextByLogin("anonymous");
	}

	/**
	 * Gets sysadmin user object
	 */
	public IUser getSysadmin() {
		return getUserByLogin("sysadmin");
	}

	/**
	 * Returns sysadmin context
	 */
	public IContext getSysadminContext() {
		// Built on first use and cached for the lifetime of this module instance.
		if (this.sysadminContext == null)
			this.sysadminContext = this.getContextByLogin("sysadmin");
		return this.sysadminContext;
	}

	/**
	 * Returns IUser from login
	 */
	public IUser getUserByLogin(String login) {
		return VDocManagers.getDirectoryManager().getUserByLogin(login);
	}

	/**
	 * Returns IUser from IStorageKey of User
	 */
	public IUser getUser(IStorageKey key) {
		if (null == key)
			throw new IllegalArgumentException("The key argument is null.");
		return VDocManagers.getDirectoryManager().getUser(key);
	}

	/**
	 * Returns IUser from its id, looking it up in the JDO store when the
	 * directory does not know it
	 * 
	 * @throws WorkflowModuleException
	 */
	public IUser getUser(String id) throws WorkflowModuleException {
		if (null == id)
			throw new IllegalArgumentException("The id argument is null.");
		// The directory is asked first. The JDO store is consulted only when the directory returns
		// null.
		User user = VDocManagers.getDirectoryManager().getUser(id);
		if (null == user) {
			PersistenceManager pm = null;
			try {
				pm = JdoServiceAccess.getPersistenceManager();
				// The id must be a decimal long here (for example "4711"). Anything else throws
				// NumberFormatException. The user bean is converted before the finally block
				// closes the manager.
				com.galtefen.directory.jdo.beans.User jdoUser = (com.galtefen.directory.jdo.beans.User) pm.getObjectById(new OID(Long.parseLong(id)), true);
				if (jdoUser == null)
					return null;
				return jdoUser.getEjbUser();
			} finally {
				if (null != pm)
					pm.close();
			}
		}
		return user;
	}

	/**
	 * Converts a number, a string or a key to an IStorageKey
	 */
	public IStorageKey convertId(Object object) {
		// Conversion rules: Long, Integer and BigDecimal become long keys, and a BigDecimal loses
		// its fraction (12.9 gives 12). A numeric string becomes a long key and any other
		// non-empty string becomes a string key. An existing key is returned as is. Empty strings
		// and other types give null.
		if (object instanceof Long)
			return new LongStorageKey((Long) object);
		else if (object instanceof Integer)
			return new LongStorageKey(new Long(((Integer) object).longValue()));
		else if (object instanceof BigDecimal)
			return new LongStorageKey(((BigDecimal) object).longValue());
		else if (object instanceof String && ((String) object).length() > 0) {
			try {
				return new LongStorageKey(Long.parseLong((String) object));
			} catch (NumberFormatException e) {
				return new StringStorageKey((String) object);
			}
		}

		else if (object instanceof IStorageKey)
			return (IStorageKey) object;
		else
			return null;
	}

	/**
	 * Gets logged on user language.
	 * 
	 * @return the user preferred language, or <code>null</code> if none is
	 *         defined
	 */
	public String getLanguage() {
		// Resolution order without a navigator: the site module's locale, then the "language"
		// property, then the JVM default. With a navigator: the default format service for a
		// FakeNavigator, otherwise the user format, otherwise null.
		String language = null;
		Navigator navigator = Navigator.getNavigator();
		if (null == navigator) {
			if (EzsToken.getSiteModule() != null && EzsToken.getSiteModule().getExecutionContext() != null) {
				language = EzsToken.getSiteModule().getExecutionContext().getLocale().getLanguage();
				if (StringUtils.isNotEmpty(language))
					return language;
			}
			language = properties.getProperty("language");
			if (StringUtils.isEmpty(language)) {
				language = Locale.getDefault().getLanguage();
			}
		} else {
			if (navigator instanceof FakeNavigator)
				return navigator.getDefaultFormatService().getLanguage();
			else if (null != navigator.getRootNavigator().getUserFormat())
				language = navigator.getRootNavigator().getUserFormat().getLanguage();
		}

		return language;
	}

	/**
	 * Gets module configuration
	 */
	public IConfiguration getConfiguration() {
		// A new configuration object is built on every call.
		return new SDKConfiguration(null, null, null, this);
	}

	/**
	 * Begin transaction. This method begins a transaction within the context of
	 * the current thread of control.
	 */
	public IReport beginTransaction() {
		// The no-argument forms pass null. In this class the object argument is ignored and
		// TransactionHelper drives the transaction of the current thread.
		return this.beginTransaction(null);
	}

	/**
	 * Commits transaction. This method completes the current transaction,
	 * committing modifications to the database.
	 */
	public void commitTransaction() {
		this.commitTransaction(null);
	}

	/**
	 * Rollback transaction. This method rolls back the current transaction,
	 * causing modifications to the database to be discarded.
	 */
	public void rollbackTransaction() {
		this.rollbackTransaction(null);
	}

	/**
	 * Begin transaction. This method begins a transaction within the context of
	 * the current thread of control.
	 * 
	 * @param currentObject
	 */
	public IReport beginTransaction(Object currentObject) {
		TransactionHelper.beginTransaction();

		// A fresh, empty report is returned on every begin.
		return new ReportCollector();
	}

	/**
	 * Set transaction time out.
	 * 
	 * @throws ModuleException
	 */
	public void setTransactionTimeout(int seconds) throws ModuleException {
		try {
			TransactionHelper.setTransactionTimeout(seconds);
		} catch (Exception e) {
			throw new ModuleException(e);
		}
	}

	/**
	 * Commits transaction. This method completes the current transaction,
	 * committing modifications to the database.
	 * 
	 * @param currentObject
	 */
	public void commitTransaction(Object currentObject) {
		TransactionHelper.commitTransaction();
	}

	/**
	 * Rollback transaction. This method rolls back the current transaction,
	 * causing modifications to the database to be discarded.
	 * 
	 * @param currentObject
	 */
	public void rollbackTransaction(Object currentObject) {
		TransactionHelper.rollbackTransaction();
	}

	/**
	 * Returns true if transaction has been started
	 */
	public boolean isTransactionActive() {
		return TransactionHelper.isTransactionActive();
	}

	/**
	 * Returns static message
	 */
	public String getStaticString(String entryID, String arg1) {
		// Placeholders are filled one at a time and each overload builds on the previous one, so
		// "%1" is replaced before "%2". A null argument is written as "<null>": "Copy %1 to %2"
		// with "a" and null gives "Copy a to <null>". Text inserted for %1 that itself contains
		// "%2" is replaced again by the next step.
		return StringUtils.replace(this.getStaticString(entryID), "%1", (arg1 == null ? "<null>" : arg1));
	}

	/**
	 * Returns static message
	 */
	public String getStaticString(String entryID, String arg1, String arg2) {
		return StringUtils.replace(this.getStaticString(entryID, arg1), "%2", (arg2 == null ? "<null>" : arg2));
	}

	/**
	 * Returns static message
	 */
	public String getStaticString(String entryID, String arg1, String arg2, String arg3) {
		return StringUtils.replace(this.getStaticString(entryID, arg1, arg2), "%3", (arg3 == null ? "<null>" : arg3));
	}

	/**
	 * Returns static message
	 */
	public String getStaticString(String entryID, String arg1, String arg2, String arg3, String arg4) {
		return StringUtils.replace(this.getStaticString(entryID, arg1, arg2, arg3), "%4", (arg4 == null ? "<null>" : arg4));
	}

	/**
	 * Gets static value for parameter IDynamicLocalizationsWrapper in user
	 * language
	 */
	public String getStaticString(IDynamicLocalizationsWrapper localizationsWrapper) {
		return localizationsWrapper.getLabel(this.getLanguage());
	}

	/**
	 * Gets static value for parameter entryID in user language
	 */
	public String getStaticString(String entryID) {
		// The execution context's locale wins over getLanguage().
		String language = null;
		try {
			Navigator navigator = Navigator.getNavigator();
			if (null == navigator || navigator.getExecutionContext() == null || navigator.getExecutionContext().getLocale() == null) {
				language = this.getLanguage();
			} else {
				language = navigator.getExecutionContext().getLocale().getLanguage();
			}
			return LocalizationMap.getString(entryID, language);
		} catch (Throwable th) {
			// Any Throwable is turned into a visible "[entry/language]" marker instead of failing
			// the caller. For example, key "my.key" with language "en" gives "[my.key/en]". The
			// language part can be "null".
			LOGGER.error("Unable to get the following static entry [" + entryID + "/" + language + "]");
			return "[" + entryID + "/" + language + "]";
		}
	}

	/**
	 * Gets protocol URI of type baseType protocol:siteAlias(label)path
	 * 
	 * @throws ModuleException
	 */
	public String getProtocolURI(Object object) throws ModuleException {
		try {
			return ProtocolURIHelper.getResourceUri(object);
		} catch (Exception e) {
			throw new ModuleException(e);
		}
	}

	/**
	 * Gets protocol URI of type protocol:siteAlias(label)path
	 */
	public String getProtocolURI(Object obj, boolean includeLabel) throws ModuleException {
		// Unlike the single-argument overload, helper exceptions are not wrapped in
		// ModuleException here.
		return ProtocolURIHelper.getResourceUri(obj, includeLabel);
	}

	/**
	 * Gets protocol URI path of type locPath/ without protocol, site and
	 * baseType
	 * 
	 * @throws ModuleException
	 */
	public String getProtocolPath(Object object) throws ModuleException {
		return getProtocolPath(object, getLanguage());
	}

	/**
	 * Gets protocol URI path of type locPath/ without protocol, site and
	 * baseType
	 * 
	 * @param locale
	 * @throws ModuleException
	 */
	public String getProtocolPath(Object object, String locale) throws ModuleException {
		return ProtocolURIHelper.getDisplayPath(object, locale);
	}

	/**
	 * Get protocol element by specified protocol URI
	 * 
	 * @see IProtocolSupport
	 */
	public IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException {
		return (IProtocolSupport) ProtocolURIHelper.getResource(protocolURI);
	}

	/**
	 * Gets static value for parameter entryID in the given locale
	 */
	public String getStaticString(String entryID, Locale locale) {
		return LocalizationMap.getString(entryID, locale);
	}

	/**
	 * Get static message
	 */
	public String getStaticString(String entryID, Locale locale, String arg1) {
		return LocalizationMap.getString(entryID, locale, new String[] { arg1 });
	}

	/**
	 * Get static message
	 */
	public String getStaticString(String entryID, Locale locale, String arg1, String arg2) {
		return LocalizationMap.getString(entryID, locale, new String[] { arg1, arg2 });
	}

	/**
	 * Get static message
	 */
	public String getStaticString(String entryID, Locale locale, String arg1, String arg2, String arg3) {
		return LocalizationMap.getString(entryID, locale, new String[] { arg1, arg2, arg3 });
	}

	/**
	 * Get static message
	 */
	public String getStaticString(String entryID, Locale locale, String arg1, String arg2, String arg3, String arg4) {
		return LocalizationMap.getString(entryID, locale, new String[] { arg1, arg2, arg3, arg4 });
	}

	/**
	 * 
	 * @param interfaceClass
	 * @return The native class implementing the interface
	 */
	public Class<?> findNativeClass(Class<?> interfaceClass) {
		// The base implementation maps an interface to itself. Subclasses return the storage class
		// instead.
		return interfaceClass;
	}

	public IComponentsFactory getComponentsFactory() {
		return new ComponentsFactory();
	}

	public IDefinitionsFactory getDefinitionsFactory() {
		return new DefinitionsFactory();
	}

	/*
	 * Profiles
	 */

	public IProfile createProfile(IContext context, IProtocolSupport protocolSupport, String profile) throws ModuleException {
		return new Profile(profile, protocolSupport);
	}

	public IProfile getProfile(IContext context, IProtocolSupport protocolSupport, String profile) throws ModuleException {
		return VDocManagers.getDirectoryManager().getProfileByName(protocolSupport, profile);
	}

	public Collection<? extends IProfile> getProfiles(IContext context, IProtocolSupport protocolSupport) throws ModuleException {
		return VDocManagers.getDirectoryManager().getProfilesMap(protocolSupport).values();
	}

	/**
	 * Returns IProfile from IStorageKey of Profile
	 */
	public IProfile getProfile(IStorageKey key) throws ModuleException {
		return VDocManagers.getDirectoryManager().getProfile(key);
	}

	/**
	 * Creates attachment.
	 * 
	 * @param context
	 * @param filename
	 * @param inputStream
	 *            Input stream
	 * @return Created attachment
	 */
	public IAttachment createAttachment(IContext context, String filename, InputStream inputStream) {
		// Each attachment is saved in its own begin/commit pair. The commit runs only when save
		// returns normally.
		TransactionHelper.beginTransaction();

		DBFile attachment = null;
		{
			attachment = new DBFile(filename, getFileType());
			attachment.setContent(inputStream);
			attachment.save(context);
		}
		TransactionHelper.commitTransaction();

		return attachment;
	}

	/**
	 * Creates attachment from file
	 */
	public IAttachment createAttachment(IContext context, File file) {
		return this.createAttachment(context, file, false);
	}

	/**
	 * Creates attachment from file.
	 * 
	 * @param context
	 * @param file
	 * @param temporary
	 * @return Created attachment
	 */
	public IAttachment createAttachment(IContext context, File file, boolean temporary) {
		TransactionHelper.beginTransaction();

		DBFile attachment = null;
		{
			attachment = new DBFile(file.getName(), getFileType());
			attachment.setContent(file, temporary);
			attachment.save(context);
		}
		TransactionHelper.commitTransaction();

		return attachment;
	}

	/**
	 * Creates attachment from byte array.
	 * 
	 * @param context
	 * @param filename
	 * @param byteArray
	 * @return Created attachment
	 */
	public IAttachment createAttachment(IContext context, String filename, byte[] byteArray) {
		TransactionHelper.beginTransaction();

		DBFile attachment = null;
		{
			attachment = new DBFile(filename, getFileType());
			attachment.setContent(byteArray);
			attachment.save(context);
		}
		TransactionHelper.commitTransaction();

		return attachment;
	}

	/**
	 * Returns attachment type (1 for workflow, 2 for library, 0 otherwise)
	 * 
	 * @return Attachment type
	 */
	private int getFileType() {
		// The workflow check comes first, so a module implementing both interfaces stores files
		// with type 1.
		if (this instanceof IBaseWorkflowModule)
			return 1;
		else if (this instanceof IBaseLibraryModule)
			return 2;
		else
			return 0;
	}

	/**
	 * Gets external element infos from IVDoc object
	 */
	public ExternalElement getExternalElement(Object element) throws ModuleException {
		return getExternalElement(element, this.getLanguage());
	}

	/**
	 * Gets external element infos from IVDoc object
	 */
	public ExternalElement getExternalElement(Object element, String locale) throws ModuleException {
		return ProtocolURIHelper.getExternalElement(element, locale);
	}

	public Object getElementFromExternalElement(ExternalElement externalElement) throws ModuleException {
		return ProtocolURIHelper.getElementFromExternalElement(externalElement);
	}

}
