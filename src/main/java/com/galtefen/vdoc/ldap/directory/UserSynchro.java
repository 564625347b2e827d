/*
 * Synchronizes directory users from LDAP search results into the application's user store by
 * filling in the hooks of AbstractDirectorySynchro for the User type. The base class drives the
 * run. This class supplies user lookup by external id or by alternate attributes, sets the parent
 * organization and a generated password on creation, and re-links users on update. A second pass
 * applies particular mappings (localization, manager, assistant, photo, dates, timestamps and
 * extended attributes) to the user held in currentDirectoryObject, then saves it in a transaction
 * that is rolled back in simulation mode. doSynchro refuses to start without a parent
 * organization.
 */
package com.galtefen.vdoc.ldap.directory;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.PasswordHelper;
import com.galtefen.vdoc.core.utils.Introspector;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.ldap.beans.LDAPMapping;
import com.galtefen.vdoc.ldap.beans.LDAPObject;
import com.galtefen.vdoc.ldap.beans.LDAPUser;
import com.galtefen.vdoc.ldap.domain.LdapServer;
import com.galtefen.vdoc.ldap.utils.LdapTimestampMSAD;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.modules.IBaseDirectoryModule;
import com.galtefen.vdp.localization.structures.LocalizationMap;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.naming.directory.Attribute;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

public class UserSynchro extends AbstractDirectorySynchro
{
	/**
	 * Returned by getBaseDn; it stays empty unless a constructor sets it from the parent's
	 * external id or from an explicit argument.
	 */
	String currentBaseDn = "";

	public UserSynchro() throws Exception
	{
		// With a null parent, doSynchro throws before doing any work, so an instance built this
		// way cannot run a synchronization.
		super(null, null);
	}

	public UserSynchro(List<LDAPUser> ldapObjects, DirectoryObject parent) throws Exception
	{
		super(ldapObjects, parent);
		if (parent != null)
		{
			currentBaseDn = parent.getExternalId();
		}
	}

	public UserSynchro(List<LDAPUser> ldapObjects, DirectoryObject parent, String currentBaseDn) throws Exception
	{
		super(ldapObjects, parent);
		this.currentBaseDn = currentBaseDn;
	}

	protected DirectoryObject getDirectoryObjectByExternalId(String externalId) throws Exception
	{
		// Returns the user with this external id, or a new User when none exists. Either way the
		// user is enabled, so a disabled user found again in LDAP is reactivated.
		User user = (User) VDocManagers.getDirectoryManager().getDirectoryObjectByExternalId(externalId);
		if (user == null)
		{
			user = new User();
		}
		user.enable();

		return user;
	}

	protected DirectoryObject getDirectoryObjectByAlternateKey(Map<String, Object> attributes) throws Exception
	{
		// Falls back to a new User when no user matches the attribute map; unlike the external-id
		// lookup, it does not enable the result.
		User user = VDocManagers.getDirectoryManager().getUserByAttributes(attributes);
		if (user == null)
		{
			user = new User();
		}
		return user;
	}

	@SuppressWarnings("unchecked")
	protected Collection<User> getDirectoryObjectsWithExternalId() throws Exception
	{
		return VDocManagers.getDirectoryManager().getUsersWithExternalId();
	}

	@SuppressWarnings("unchecked")
	protected Collection< ? extends DirectoryObject> getDirectoryObjectsWithExternalIdByLdapServer(LdapServer ldapServer) throws Exception
	{
		return VDocManagers.getDirectoryManager().getUsersWithExternalIdByServer(ldapServer);
	}

	protected boolean needSecondPass()
	{
		// Always true for users. The reference mappings in doSecondPassSynchro look up other users
		// by their external id.
		return true;
	}

	protected String getObjectName(DirectoryObject entity) throws Exception
	{
		// A null entity yields an empty string, so messages built from this method never contain
		// "null".
		if (entity == null)
			return "";
		return ((User) entity).getLogin();
	}

	protected boolean beforeCommitCreation(LDAPObject ldapObject, SearchResult searchResult) throws Exception
	{
		User currentUser = (User) currentDirectoryObject;
		// Keeps any existing password; only a null or empty one is replaced by a generated value.
		if (currentUser.getPassword() == null || currentUser.getPassword().length() == 0)
		{
			currentUser.setPassword(PasswordHelper.generatePassword());
		}

		currentUser.setOrganization((Organization) parent);
		// In simulation mode, reading the size of the organization's geographical scopes forces
		// the organization to load. A failure is reported and rethrown as a new exception with the
		// same message, which stops the creation.
		if (isSimulation)
		{
			try
			{
				((Organization) parent).getGeographicalScopes().size(); // checks that the linked organization can be loaded
			}
			catch (Exception e)
			{
				reportError("linked organization doesn't exists (simulation mode)", e);
				throw new Exception("linked organization doesn't exists (simulation mode)");
			}
		}
		return true;
	}

	protected boolean beforeCommitUpdate(LDAPObject ldapObject, SearchResult searchResult) throws Exception
	{
		// A user whose organization has no external id keeps that organization; otherwise the user
		// is moved under the parent of this run. Always returns true.
		User currentUser = (User) currentDirectoryObject;

		// re-link to the current parent when the user's organization has an external id
		if (currentUser.getOrganization().getExternalId() != null)
		{
			currentUser.setOrganization((Organization) parent);
		}
		return true;
	}

	protected void beforeCommitDeletion(DirectoryObject entity) throws Exception
	{
	}

	protected String getBaseDn(LDAPObject ldapObject)
	{
		return currentBaseDn;
	}

	protected String getTypeSynchro()
	{
		return "User";
	}

	public String getTargetName()
	{
		return "Login";
	}

	public String getAlternateTargetName()
	{
		// Both target names are "Login", so alternate-key matching uses the same field as the
		// primary match.
		return getTargetName();
	}

	/**
	 * Organization parent can be null.
	 * In this case, the synchronization fails with an exception.
	 * @see com.galtefen.vdoc.ldap.directory.AbstractDirectorySynchro#doSynchro()
	 */
	@Override
	public void doSynchro() throws Exception
	{
		// Checked before super.doSynchro, so no lookup or commit happens without an organization
		// to attach users to.
		if (parent == null)
			throw new Exception("user synchronization can't begin : there is no parent organization");

		super.doSynchro();
	}

	protected void synchronizeParticularMappings(LDAPObject ldapObject, SearchResult searchResult) throws Exception
	{
		List<LDAPMapping> mappings = ldapObject.getParticularMappings();
		if (mappings.isEmpty())
			return;

		User u = (User) currentDirectoryObject;
		String mappingType = null;
		String mappingTarget = null;
		String mappingSource = null;

		for (LDAPMapping mapping : mappings)
		{
			mappingType = mapping.getType();
			mappingTarget = mapping.getTarget();
			mappingSource = mapping.getSource();

			Object mappingValue = null;
			try
			{
				// Source "dn" takes the leftmost RDN value of the entry name. For
				// "cn=jdoe,ou=People" the LdapName has size 2, getRdn(1) is cn=jdoe, and the value
				// is "jdoe". An empty name gives "".
				if (mappingSource.equalsIgnoreCase("dn"))
				{
					LdapName value = new LdapName(searchResult.getName());
					mappingValue = value.isEmpty() ? "" : value.getRdn(value.size() - 1).getValue();
				}
				else
				{
					// For any other source, only the first value of a multi-valued attribute is
					// used; a missing attribute leaves mappingValue null.
					final Attribute attribute = searchResult.getAttributes().get(mappingSource);
					if (attribute != null)
					{
						mappingValue = attribute.get(0);
					}
				}

				if (mappingType.equalsIgnoreCase("Reference"))
				{
					if (mappingTarget.equalsIgnoreCase("Localization"))
					{
						Localization localization = null;

						// Looked up first by lower-cased name, then by path label. A null value
						// skips the name lookup and is passed straight to the path-label lookup.
						if (mappingValue != null)
							localization = VDocManagers.getDirectoryManager().getLocalizationByNameLowerCase(mappingValue.toString().toLowerCase());

						if (localization == null)
							localization = VDocManagers.getDirectoryManager().getLocalizationByPathLabel((String) mappingValue);

						// The condition reduces to "not found and resets not allowed", which
						// leaves the current localization unchanged. With resets allowed, a null
						// value clears it.
						if (localization == null && (localization != null || !isAllowResetValues))
							continue;

						u.setLocalization(localization);

						reportDebugParticularMapping(localization, mappingSource, mappingTarget, (String) mappingValue);
					}
					else if (mappingTarget.equalsIgnoreCase("Manager"))
					{
						User manager = null;

						// The value is read as an external id. The same found-or-reset rule as for
						// localization decides whether the manager is set, cleared or left alone.
						if (mappingValue != null)
							manager = (User) VDocManagers.getDirectoryManager().getDirectoryObjectByExternalId((String) mappingValue);

						if (manager == null && (manager != null || !isAllowResetValues))
							continue;

						u.setManager(manager);

						reportDebugParticularMapping(manager, mappingSource, mappingTarget, (String) mappingValue);
					}

					else if (mappingTarget.equalsIgnoreCase("HierarchicalManager"))
					{
						User hierarchicalManager = null;

						if (mappingValue != null)
							hierarchicalManager = (User) VDocManagers.getDirectoryManager().getDirectoryObjectByExternalId((String) mappingValue);

						if (hierarchicalManager == null && (hierarchicalManager != null || !isAllowResetValues))
							continue;

						u.setHierarchicalManager(hierarchicalManager);

						reportDebugParticularMapping(hierarchicalManager, mappingSource, mappingTarget, (String) mappingValue);
					}

					else if (mappingTarget.equalsIgnoreCase("Assistant"))
					{
						User assistant = null;

						if (mappingValue != null)
							assistant = (User) VDocManagers.getDirectoryManager().getDirectoryObjectByExternalId((String) mappingValue);

						if (assistant == null && (assistant != null || !isAllowResetValues))
							continue;

						u.setAssistant(assistant);

						reportDebugParticularMapping(assistant, mappingSource, mappingTarget, (String) mappingValue);
					}

					else if (mappingTarget.equalsIgnoreCase("Photo"))
					{
						// uploadPhoto commits its own transaction, independent of the second-pass
						// rollback, so photos are skipped entirely in simulation.
						if (!isSimulation)
						{
							// Reduces to "value present or resets allowed". The value must be a
							// byte array, or the cast fails and the error is reported for this
							// mapping only.
							if (mappingValue != null || (mappingValue == null && isAllowResetValues))
							{
								uploadPhoto((byte[]) mappingValue);
							}
						}
					}
				}
				else if (mappingType.equalsIgnoreCase("Date") && mappingValue != null)
				{
					// Only reached with a non-null value; a Date mapping with a null value matches
					// no branch and changes nothing. The mapping's own format overrides
					// defaultDateFormat, and a parse error lands in the catch below.
					Date d = null;
					if (mappingValue != null)
					{
						SimpleDateFormat sdf = new SimpleDateFormat(defaultDateFormat);
						if (mapping.getFormat() != null)
							sdf = new SimpleDateFormat(mapping.getFormat());

						d = sdf.parse((String) mappingValue);
					}

					if (d == null && (d != null || !isAllowResetValues))
						continue;

					// The target is set by reflection through Introspector, so it must name a
					// property of User.
					Introspector.setProperty(u, mapping.getTarget(), d);
					reportDebugParticularMapping(d, mappingSource, mappingTarget, (String) mappingValue);
				}

				else if (mappingType.equalsIgnoreCase("MS-AD-Timestamp") && (mappingValue != null))
				{
					// The values "0" and Long.MAX_VALUE are skipped and leave the property
					// unchanged. A non-numeric value throws NumberFormatException, which is
					// reported below.
					if (!"0".equals(mappingValue) && (Long.parseLong((String) mappingValue) != Long.MAX_VALUE))
					{
						Date d = null;
						if (mappingValue != null)
							d = LdapTimestampMSAD.asDate(Long.parseLong((String) mappingValue));

						if ((d == null) && ((d != null) || !isAllowResetValues))
							continue;

						Introspector.setProperty(u, mapping.getTarget(), d);
						reportDebugParticularMapping(d, mappingSource, mappingTarget, (String) mappingValue);
					}
				}
				else if (mappingType.equalsIgnoreCase("ExtendedAttribute"))
				{
					synchronizeExtendedAttributeMapping(mapping, u, searchResult);
				}
			}
			catch (Exception e)
			{
				// Each mapping fails on its own. The exception's message, or its cause's message
				// when it has none, is localized and reported, and the loop moves on to the next
				// mapping.
				String exceptionMessage = e.getMessage();
				if (exceptionMessage == null && e.getCause() != null)
				{
					exceptionMessage = e.getCause().getMessage();
				}
				reportError(getObjectName(currentDirectoryObject) + " " + LocalizationMap.getString(exceptionMessage), e);
			}
		}
	}

	private void reportDebugParticularMapping(Object object, String mappingSource, String mappingTarget, String mappingValue) throws Exception
	{
		// A null object is logged as not found, even when null was set on purpose as a reset.
		if (object == null)
		{
			reportDebug("map field " + mappingSource + " <> " + mappingTarget + " with value " + mappingValue + " was not found ! ");
		}
		else
		{
			reportDebug("map field " + mappingSource + " <> " + mappingTarget + " with value " + mappingValue + " was synchronized ! ");
		}
	}

	@SuppressWarnings("unused")
	private void reportDebugParticularMappingWhenReset(String mappingSource, String mappingTarget) throws Exception
	{
		reportDebug("map field " + mappingSource + " <> " + mappingTarget + " with value null");
	}

	/**
	 * Stores the given photo as the avatar of the current user.
	 * Receives null to remove the existing photo.
	 * @param content the photo to store
	 * @throws Exception
	 */
	protected void uploadPhoto(byte[] content) throws Exception
	{
		final IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();

		try
		{
			// Runs in its own transaction on a module that the finally block always releases.
			User user = (User) currentDirectoryObject;
			IContext sysadminContext = VDocManagers.getDirectoryManager().getSysadminContext();
			DBFile photo = user.getAvatar();
			directoryModule.beginTransaction();

			if (content == null)
			{
				if (photo != null)
				{
					// The avatar reference is cleared and the user saved before the file is
					// deleted, so the saved user no longer references the file when it goes.
					user.setAvatar(null);
					user.save(sysadminContext);
					photo.delete();
				}
			}
			else
			{
				if (photo == null)
					photo = new DBFile("photo", 0);
				photo.setContent(content);
				photo.save(sysadminContext);
				user.setAvatar(photo);
				user.save(sysadminContext);
			}

			directoryModule.commitTransaction();
			reportDebug("User photo " + getObjectName(currentDirectoryObject) + " was synchronized ! ");
		}
		catch (Exception e)
		{
			// Rolls back, logs and reports, then rethrows with only the message; the caller's
			// catch reports it again for this mapping.
			directoryModule.rollbackTransaction();
			log.error(e.getMessage());
			reportError(e.getMessage(), e);
			throw new Exception("uploadPhoto(): " + e.getMessage());
		}
		finally
		{
			ModulesFactory.releaseModule(directoryModule);
		}
	}

	protected void doSecondPassSynchro(LDAPObject ldapObject, SearchResult searchResult) throws Exception
	{
		final IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();

		try
		{
			reportDebug("");
			reportDebug("user " + ((User) currentDirectoryObject).getLogin() + " found ! (" + currentDirectoryObject.getExternalId() + ")");

			// Mappings change the user in memory before the transaction begins; only the save runs
			// inside it.
			synchronizeParticularMappings(ldapObject, searchResult);

			directoryModule.beginTransaction();
			// Unmodified users are not saved, so a user with no effective mapping change causes no
			// write.
			if (currentDirectoryObject.isModified())
				((User) currentDirectoryObject).save(VDocManagers.getDirectoryManager().getSysadminContext());
			reportDebug("");
			// Simulation rolls back the save, so mappings are evaluated and logged without being
			// persisted; photos are not affected because they are skipped in simulation.
			if (isSimulation)
			{
				directoryModule.rollbackTransaction();
			}
			else
			{
				directoryModule.commitTransaction();
			}
		}
		catch (Exception e)
		{
			// Rolls back any partial save, then rethrows the original exception to the caller.
			directoryModule.rollbackTransaction();
			throw e;
		}
		finally
		{
			ModulesFactory.releaseModule(directoryModule);
		}

	}
}
