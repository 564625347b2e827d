/*
 * Synchronizes LDAP user entries into the application's User records under one parent
 * organization, supplying the user-specific hooks that the inherited doSynchro drives. Lookups by
 * external id or by alternate key return a new unsaved User when nothing matches, and login is
 * used as the matching target. Before creation a user gets a password and the parent organization,
 * and before update only an LDAP-sourced organization is replaced. Because needSecondPass always
 * answers true, doSecondPassSynchro then resolves each user's particular mappings and saves any
 * changes in a transaction that is rolled back in simulation mode.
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

public class UserSynchro extends AbstractDirectorySynchro{
	
	/**
	 * Base DN that getBaseDn returns for every object; stays empty unless a constructor sets it.
	 */
	String currentBaseDn = "";

	/**
	 * Passes a null parent, so doSynchro refuses to start unless a parent is supplied some other
	 * way.
	 */
	public UserSynchro() throws Exception {
		super(null,null);
	}
	
	/**
	 * The base DN comes from the parent's external id and stays empty when the parent is null.
	 */
	public UserSynchro(List<LDAPUser> ldapObjects,DirectoryObject parent) throws Exception {
		super(ldapObjects,parent);
		if(parent != null){
			currentBaseDn = parent.getExternalId();
		}
	}
	
	public UserSynchro(List<LDAPUser> ldapObjects, DirectoryObject parent,String currentBaseDn) throws Exception{
		super(ldapObjects,parent);
		this.currentBaseDn = currentBaseDn;
	}
	
	@Override
	protected DirectoryObject getDirectoryObjectByExternalId(String externalId) throws Exception {
		User user = (User)VDocManagers.getDirectoryManager().getDirectoryObjectByExternalId(externalId);
		// A new unsaved User stands for "not found", so callers never receive null here.
		if(user == null){
			user = new User();
		}
		return  user;
	}


	@Override
	protected DirectoryObject getDirectoryObjectByAlternateKey(Map<String, Object> values) throws Exception {
		User user = VDocManagers.getDirectoryManager().getUserByAttributes(values);
		if(user == null){
			user = new User();
		}
		return  user;
	}

	@Override
	protected Collection<User> getDirectoryObjectsWithExternalId()
			throws Exception {
		return VDocManagers.getDirectoryManager().getUsersWithExternalId();
	}

	@Override
	protected Collection<?extends DirectoryObject> getDirectoryObjectsWithExternalIdByLdapServer(LdapServer server)throws Exception  {
		return VDocManagers.getDirectoryManager().getUsersWithExternalIdByServer(server);
	}

	@Override
	protected String getObjectName(DirectoryObject entity) throws Exception {
		if(entity==null){
			return "";
		}
		return ((User)entity).getLogin();
	}

	@Override
	protected boolean beforeCommitCreation(LDAPObject object,SearchResult searchResult) throws Exception {
		// Only a missing or empty password is replaced, so a password already on the user is kept.
		User currentUser = (User) currentDirectoryObject;
		if(currentUser.getPassword()==null||currentUser.getPassword().length()==0){
			currentUser.setPassword(PasswordHelper.generatePassword());
		}

		currentUser.setOrganization((Organization)parent);
		// In simulation mode, touching the geographical scopes checks that the parent organization
		// can actually be loaded; if it cannot, the error is reported and creation is aborted by
		// the thrown exception.
		if(isSimulation){
			try{
				((Organization)parent).getGeographicalScopes().size();
			}catch (Exception e) {			
				reportError("linked organization doesn't exists (simulation mode)", e);
				throw new Exception("linked organization doesn't exists (simulation mode)");
			}
		}
		return true;
	}


	protected boolean beforeCommitUpdate(LDAPObject object,SearchResult searchResult) throws Exception {
		User currentUser = (User) currentDirectoryObject;
		// The organization is reassigned only when the current one carries an external id, so an
		// organization that came from LDAP follows the parent and one without an external id is
		// left alone.
		if(currentUser.getOrganization().getExternalId()!=null){
			currentUser.setOrganization((Organization)parent);
		}
		return true;
	}

	@Override
	protected void beforeCommitDeletion(DirectoryObject currentObject) throws Exception {

	}

	@Override
	protected String getBaseDn(LDAPObject object) {		
		return currentBaseDn;
	}

	@Override
	protected String getTypeSynchro() {
		return "User";
	}

	@Override
	public String getTargetName() {
		return "Login";
	}

	@Override
	public String getAlternateTargetName() {
		return getTargetName();
	}

	@Override
	public void doSynchro() throws Exception {
		// Users must be attached to an organization, so synchronization is refused before any
		// inherited work runs.
		if(parent==null){
			throw new Exception("user synchronization can't begin : there is no parent organization");	
		}
		super.doSynchro();
	}

	@Override
	protected void synchronizeParticularMappings(LDAPObject object,SearchResult searchResult) throws Exception{

		List<LDAPMapping> mappings = object.getParticularMappings();

		// With no particular mappings there is nothing to do, and the user is not cast or touched.
		if (mappings.isEmpty()) {
			return;
		}
		User u = (User) currentDirectoryObject;

		String mappingType = null;
		String mappingTarget = null;
		String mappingSource = null;
		for (LDAPMapping mapping : mappings) {
			mappingType = mapping.getType();
			mappingTarget = mapping.getTarget();
			mappingSource = mapping.getSource();

			Object mappingValue = null;
			try{
				// For source "dn" the value is the leftmost RDN, because LdapName indexes from the
				// right; "cn=jdoe,ou=People" has size 2, and getRdn(1) is "cn=jdoe", giving
				// "jdoe".
				if(mappingSource.equalsIgnoreCase("dn")){
					LdapName value = new LdapName(searchResult.getName());
					mappingValue = value.isEmpty() ? "" : value.getRdn(value.size() - 1).getValue();

				}else {
					Attribute attribute = searchResult.getAttributes().get(mappingSource);
					if (attribute != null) {
						// Only the first value of a multi-valued attribute is used; a missing
						// attribute leaves the value null, which every branch below then skips.
						mappingValue = attribute.get(0);
					}
				}


				// Each branch requires a non-null value, and a mapping type that matches no branch
				// is silently ignored.
				if(mappingType.equalsIgnoreCase("Reference") && (mappingValue != null)){
					if(mappingTarget.equalsIgnoreCase("Localization")){
						// Lookup first by lowercased name, then by path label using the value as
						// it was received.
						Localization localization = VDocManagers.getDirectoryManager().getLocalizationByNameLowerCase(mappingValue.toString().toLowerCase());
						if (localization == null) {
							localization = VDocManagers.getDirectoryManager().getLocalizationByPathLabel((String)mappingValue);
						}
						u.setLocalization(localization);
						reportDebugParticularMapping(localization, mappingSource, mappingTarget, (String)mappingValue);
					}else if(mappingTarget.equalsIgnoreCase("Manager")){
						// A lookup miss sets the manager to null and is reported as not found; the
						// same applies to the hierarchical manager and the assistant.
						User manager = (User)VDocManagers.getDirectoryManager().getDirectoryObjectByExternalId((String) mappingValue);
						u.setManager(manager);
						reportDebugParticularMapping(manager, mappingSource, mappingTarget, (String)mappingValue);
					}
					else if(mappingTarget.equalsIgnoreCase("HierarchicalManager")){
						User hierarchicalManager = (User)VDocManagers.getDirectoryManager().getDirectoryObjectByExternalId((String) mappingValue);
						u.setHierarchicalManager(hierarchicalManager);
						reportDebugParticularMapping(hierarchicalManager, mappingSource, mappingTarget, (String)mappingValue);
					}
					else if(mappingTarget.equalsIgnoreCase("Assistant")){
						User assistant = (User)VDocManagers.getDirectoryManager().getDirectoryObjectByExternalId((String) mappingValue);
						u.setAssistant(assistant);
						reportDebugParticularMapping(assistant, mappingSource, mappingTarget, (String)mappingValue);
					}
					else if(mappingTarget.equalsIgnoreCase("Photo") && !isSimulation ){
						uploadPhoto((byte[])mappingValue);
					}
				}else if(mappingType.equalsIgnoreCase("Date") && (mappingValue != null)){
					// The pattern comes from the mapping, and the parsed Date is set on the
					// property named by the target through reflection.
					SimpleDateFormat sdf = new SimpleDateFormat(mapping.getFormat());
					Date d = sdf.parse((String)mappingValue);
					Introspector.setProperty(u, mapping.getTarget(),d);
					reportDebugParticularMapping(d, mappingSource, mappingTarget, (String)mappingValue);
				}else if(mappingType.equalsIgnoreCase("MS-AD-Timestamp") && (mappingValue != null)){
					// "0" and Long.MAX_VALUE are skipped, leaving the property unchanged; a
					// non-numeric value throws a NumberFormatException that is caught below.
					if(!"0".equals(mappingValue) && Long.parseLong((String)mappingValue) != Long.MAX_VALUE){
						Date d = LdapTimestampMSAD.asDate(Long.parseLong((String) mappingValue));
						Introspector.setProperty(u, mapping.getTarget(),d);
						reportDebugParticularMapping(d, mappingSource, mappingTarget, (String)mappingValue);
					}
				}else if(mappingType.equalsIgnoreCase("ExtendedAttribute") && (mappingValue != null)){
					synchronizeExtendedAttributeMapping(mapping, u, searchResult);
				}	
			}catch (Exception e) {
				// When the exception has no message, the cause's message is used; the error is
				// reported and the loop goes on with the next mapping.
				String exceptionMessage = e.getMessage(); 
				if(exceptionMessage == null && e.getCause() != null)
					exceptionMessage = e.getCause().getMessage();
				
				reportError(getObjectName(currentDirectoryObject) + " " + LocalizationMap.getString(exceptionMessage),e);
			}
		}
	}


	/**
	 * Writes one debug line whose wording depends only on whether the resolved object is null.
	 */
	private void reportDebugParticularMapping(Object object,String mappingSource,String mappingTarget,String mappingValue) throws Exception{
		if(object == null){
			reportDebug("map field " + mappingSource + " <> " + mappingTarget + " with value "+mappingValue+" was not found ! ");
		}else{
			reportDebug("map field " + mappingSource + " <> " + mappingTarget + " with value "+mappingValue+" was synchronized ! ");
		}
	}

	/**
	 * Runs in its own transaction: an existing avatar is reused or a new file is created, and the
	 * file is saved before the user so that the user points at a stored file. A failure rolls
	 * back, reports the error and rethrows a wrapped exception, and the module is released in
	 * every case.
	 */
	protected void uploadPhoto(byte[]content) throws Exception{

		IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();
		try {
			User user = (User) currentDirectoryObject;
			IContext sysadminContext = VDocManagers.getDirectoryManager().getSysadminContext();
			directoryModule.beginTransaction();

			DBFile photo = user.getAvatar();
			if (photo == null) {
				photo = new DBFile("photo", 0);
			}

			photo.setContent(content);

			photo.save(sysadminContext);

			user.setAvatar(photo);

			user.save(sysadminContext);
			directoryModule.commitTransaction();
			reportDebug("User photo " + getObjectName(currentDirectoryObject) + " was synchronized ! ");
		} catch (Exception e) {
			directoryModule.rollbackTransaction();
			log.error(e.getMessage());
			reportError(e.getMessage(), e);
			throw new Exception("uploadPhoto(): " + e.getMessage());
		}finally{
			ModulesFactory.releaseModule(directoryModule);
		}
	}

	/**
	 * Resolves the particular mappings for one user, then saves the user only if something
	 * changed; in simulation the transaction is rolled back rather than committed.
	 */
	protected void doSecondPassSynchro(LDAPObject object,SearchResult searchResult) throws Exception{
		IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();

		try{
			reportDebug("");
			reportDebug("user " + ((User)currentDirectoryObject).getLogin() + " found ! ("+ currentDirectoryObject.getExternalId() + ")");
			synchronizeParticularMappings(object, searchResult);
			// The transaction opens after the mappings are resolved, so a photo upload during
			// mapping has already committed in its own transaction.
			directoryModule.beginTransaction();	
			if(currentDirectoryObject.isModified()){
				((User)currentDirectoryObject).save(VDocManagers.getDirectoryManager().getSysadminContext());
			}
			reportDebug("");
			if(isSimulation){
				directoryModule.rollbackTransaction();	
			}else{
				directoryModule.commitTransaction();
			}
		}catch (Exception e) {
			// Rolls back and rethrows the original exception, so the caller decides how the
			// failure is handled.
			directoryModule.rollbackTransaction();
			throw e;
		}finally{
			ModulesFactory.releaseModule(directoryModule);
		}
	}

	@Override
	protected boolean needSecondPass() {
		// Always asks the base synchronization to run doSecondPassSynchro.
		return true;
	}


}
