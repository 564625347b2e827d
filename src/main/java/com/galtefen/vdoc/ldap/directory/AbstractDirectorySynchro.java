/*
 * Copies organizations, groups or users from LDAP search results into the local directory, and
 * disables local objects that have disappeared from LDAP; each subclass supplies the lookups, base
 * DN, commit checks and optional second pass. doSynchro first runs one search for every configured
 * LDAPObject and processes each result in its own transaction. It then runs every second pass, and
 * finally reports success and failure counts. doDeletion is a separate run over local objects tied
 * to the current LDAP server. The static fields (report, ldapSynchro, ldapConnector, isSimulation)
 * are shared by all instances and are read by nearly every method, so they must be set before use.
 * currentDirectoryObject is overwritten for each entry before the hooks run.
 */
package com.galtefen.vdoc.ldap.directory;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.ldap.beans.LDAPGroup;
import com.galtefen.vdoc.ldap.beans.LDAPMapping;
import com.galtefen.vdoc.ldap.beans.LDAPObject;
import com.galtefen.vdoc.ldap.beans.LDAPOrganization;
import com.galtefen.vdoc.ldap.beans.LDAPSynchro;
import com.galtefen.vdoc.ldap.beans.LDAPUser;
import com.galtefen.vdoc.ldap.connectors.LDAPConnector;
import com.galtefen.vdoc.ldap.domain.LdapServer;
import com.galtefen.vdoc.quota.exceptions.QuotaMaxDirectoryUserException;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.modules.IBaseDirectoryModule;
import com.galtefen.vdp.exceptions.ExceptionUtils;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

public abstract class AbstractDirectorySynchro {

	protected static Logger log = Logger.getLogger(AbstractDirectorySynchro.class);
	/**
	 * Shared by every instance; when calls on it throw, for example while it is still null, the
	 * report helpers fall back to the logger.
	 */
	protected static IReport report = null;
	protected static LDAPSynchro ldapSynchro = null;
	protected static LDAPConnector ldapConnector = null;
	protected static User connectedUser =  null;
	/**
	 * Starts as true, so unless it is set to false every entry transaction and every deactivation
	 * is rolled back, and second passes are skipped.
	 */
	protected static boolean isSimulation=true;
	protected static boolean isAllowResetValues = false;
	protected static String defaultDateFormat = "yyyyMMddHHmmss'Z'";
	
	/**
	 * Null is accepted here and only rejected when doSynchro() runs.
	 */
	protected List<? extends LDAPObject> ldapObjects = null;
	
	protected DirectoryObject parent = null;
	//L'objet de l'annuaire courant
	protected DirectoryObject currentDirectoryObject = null;
	
	/**
	 * Set by every reportError call and never reset, so it tells whether any error was reported
	 * during this instance's lifetime.
	 */
	protected boolean errorOccured = false;
	
	/**
	 * Must return a non-null object, since callers read getExternalId or isPersistent on it
	 * directly; a null external id is taken to mean no local match.
	 */
	protected abstract DirectoryObject getDirectoryObjectByExternalId(String externalId) throws Exception;
	/**
	 * Must also return non-null; a null getId on the result marks the entry as new and leads to
	 * creation.
	 */
	protected abstract DirectoryObject getDirectoryObjectByAlternateKey( Map<String, Object> alternateKeyAndValues) throws Exception;
	
	protected abstract Collection<? extends DirectoryObject> getDirectoryObjectsWithExternalId() throws Exception;
	/**
	 * doDeletion passes the server found by ldapSynchro's host and port, which is null when no
	 * such server record exists.
	 */
	protected abstract Collection<? extends DirectoryObject> getDirectoryObjectsWithExternalIdByLdapServer(LdapServer ldapServer) throws Exception;

	protected abstract String getObjectName(DirectoryObject directoryObject) throws Exception;

	/**
	 * The returned flag decides whether the entry is committed; false rolls it back, yet the entry
	 * still counts as a success because no exception is thrown.
	 */
	protected abstract boolean beforeCommitCreation(LDAPObject ldapObject, SearchResult searchResult) throws Exception;
	protected abstract boolean beforeCommitUpdate(LDAPObject ldapObject, SearchResult searchResult) throws Exception;
	protected abstract void beforeCommitDeletion(DirectoryObject directoryObject)  throws Exception ;
	
	/**
	 * Null makes both passes report an error and skip the object; an empty string searches from
	 * the root and adds no suffix to the DN.
	 */
	protected abstract String getBaseDn(LDAPObject currentObject) ;
	
	protected abstract String getTypeSynchro();

	protected abstract boolean needSecondPass();
	protected abstract void doSecondPassSynchro(LDAPObject currentObject,SearchResult searchResult) throws Exception;
	public abstract String getTargetName();
	public abstract String getAlternateTargetName();
	
	/**
	 * Incremented per LDAP entry according to the LDAPObject's kind, but reported at the end
	 * according to this instance's subclass.
	 */
	protected int orgsSuccess = 0;
	protected int orgsFailed = 0;
	
	protected int groupsSuccess = 0;
	protected int groupsFailed = 0;
	
	protected int usersSuccess = 0;
	protected int usersFailed = 0;
	
	public AbstractDirectorySynchro(List<? extends LDAPObject> ldapObjects, DirectoryObject parent)throws Exception{
		this.ldapObjects = ldapObjects;
		this.parent = parent;
	}
	
	/**
	 * Every first pass completes before any second pass starts, so second-pass lookups by DN can
	 * find entities committed earlier in the same run.
	 */
	public void doSynchro() throws Exception {
		
		if (this.ldapObjects == null){
			throw new Exception("ldapObjects can't be null to do a synchronization ");
		}
		Iterator<? extends LDAPObject> it = this.ldapObjects.iterator();
		LDAPObject currentObject;
		while (it.hasNext()) {
			currentObject = (LDAPObject) it.next();
			doSynchro(currentObject);
		}
			
		//Second passage
		it = this.ldapObjects.iterator();
		while (it.hasNext()) {
			currentObject = (LDAPObject) it.next();
			doSecondPassSynchro(currentObject);
		}
		
		
		//reporting
		if (ldapSynchro != null){
			if (ldapSynchro.isDebug()){
				
				reportDebug("");
				if (this instanceof OrganizationSynchro){				
					reportDebug("organizations synchro complete ! (done: " + orgsSuccess + ", failed: " + orgsFailed + ")");
				}else if (this instanceof GroupSynchro){
					reportDebug("groups synchro complete ! (done: " + groupsSuccess + ", failed: " + groupsFailed + ")");
				} else if (this instanceof UserSynchro){
					reportDebug("users synchro complete ! (done: " + usersSuccess + ", failed: " + usersFailed + ")");
				}
				
			}else{
				
				reportInfo("");
				if (this instanceof OrganizationSynchro){				
					reportInfo("organizations synchro complete ! (done: " + orgsSuccess + ", failed: " + orgsFailed + ")");
				}else if (this instanceof GroupSynchro){
					reportInfo("groups synchro complete ! (done: " + groupsSuccess + ", failed: " + groupsFailed + ")");
				} else if (this instanceof UserSynchro){
					reportInfo("users synchro complete ! (done: " + usersSuccess + ", failed: " + usersFailed + ")");
				}
			}
		}	
	}
	
	/**
	 * Runs one LDAP search and passes each named entry to the per-entry doSynchro; per-entry
	 * failures are caught and counted, a NamingException or NullPointerException ends this
	 * object's search, and other exceptions propagate.
	 */
	protected void doSynchro(LDAPObject currentObject)throws Exception {
		try{
			String baseDN  = getBaseDn(currentObject);
			String filter = currentObject.getLdapFilter();
			String type = getLdapObjectType(currentObject);
			if (baseDN == null){
				reportDebug("");
				reportError(type + "s can't be synchronized baseDn is null.",null);
				reportDebug("");
		
				return;
			}
			
			
			reportDebug("");
			reportDebug("searching " + type + "(s) from " + ( (baseDN.length() == 0) ? "LDAP_ROOT" : baseDN ) + " applying filter: " + filter +  " ...");
			NamingEnumeration<SearchResult> results = ldapConnector.getElements(currentObject.getSearchControls(), baseDN, filter);
			
			
			while (results != null && results.hasMore()){			
				SearchResult searchResult = results.next();	
				reportDebug("");
				String objectName  =  "";
				String objectDn =  "";
				try {
					// The name comes from the mapping for getTargetName and falls back to
					// getAlternateTargetName when the trimmed value is empty.
					objectName  = currentObject.getMappingValueFromResult("target",  getTargetName(), searchResult).trim();
					if(StringUtils.isEmpty(objectName)) {
						objectName  = currentObject.getMappingValueFromResult("target", getAlternateTargetName(), searchResult).trim();
					}
					// Used only in log lines; the DN used for the lookup is rebuilt by
					// getDistinguishedName.
					objectDn = searchResult.getName() + ((baseDN.length() == 0)? "" : "," + baseDN);
					reportDebug(type + " " + objectName + " found ! (" + objectDn + ")");
					
				}catch (Exception e) {
					// After a failure objectName stays empty, so the entry is skipped and counted
					// as neither success nor failure.
					reportError(type + "* failed to retrieve " + type + " (" + objectDn  + ") : " + (null == e.getMessage() ? e.toString() : e.getMessage()) + " !", e);
				}
	
				if (objectName.length()>0) {
					try {
						doSynchro(currentObject,searchResult,objectName);
						
						//reporting
						if (currentObject instanceof LDAPOrganization){
							orgsSuccess++;
						}else if (currentObject instanceof LDAPGroup){
							groupsSuccess++;
						}else if (currentObject instanceof LDAPUser){
							usersSuccess++;
						}
						
					}
					catch (Exception e) {
						reportError("* synchro failed ! " + e , e);
						// A quota overflow found in the exception logs only its localized message
						// instead of the whole exception.
						QuotaMaxDirectoryUserException quotaException = (QuotaMaxDirectoryUserException) ExceptionUtils.find(e, QuotaMaxDirectoryUserException.class);

						if (quotaException != null) {
							log.error(quotaException.getLocalizedMessage());
						} else {
							// Si ce n'est pas une QuotaMaxDirectoryUserException, on loggue l'erreur toute entière
							log.error(e);
						}
												
						//reporting
						if (currentObject instanceof LDAPOrganization){
							orgsFailed++;
						}else if (currentObject instanceof LDAPGroup){
							groupsFailed++;
						}else if (currentObject instanceof LDAPUser){
							usersFailed++;
						}
					}
				}
			}
		}
		catch(NamingException ne){			
			reportError("Synchro : " + getBaseDn(currentObject) + " - " + ne.getMessage(),ne);			
		}catch(NullPointerException ne){
			reportError("Synchro : " + getBaseDn(currentObject) + " - " + ne.getMessage(),ne);
		}
	}
	
	/**
	 * Second passes need committed first-pass changes, and in simulation those were rolled back,
	 * so the pass only logs that it is skipped.
	 */
	protected void doSecondPassSynchro(LDAPObject currentObject)throws Exception {
		
		if (needSecondPass()){
			
			reportDebug("------------------------------");
			reportDebug("Second pass");
			reportDebug("------------------------------");
			
			if (!isSimulation){
		
				try{
					String baseDN  = getBaseDn(currentObject);
					if (baseDN != null){			
						// Repeats the first-pass search with the same controls, base DN and
						// filter.
						NamingEnumeration<SearchResult> results = ldapConnector.getElements(currentObject.getSearchControls(), getBaseDn(currentObject), currentObject.getLdapFilter());
						SearchResult searchResult;
						
						while (results != null && results.hasMore()){
							String objectName = "";
							searchResult = results.next();
							// This name is not trimmed before the isEmpty check; it is trimmed
							// only in the length test below.
							objectName = currentObject.getMappingValueFromResult("target", getTargetName(), searchResult);
							if(StringUtils.isEmpty(objectName)){
								objectName = currentObject.getMappingValueFromResult("target", getAlternateTargetName(), searchResult);
							}
							
							if (objectName.trim().length()>0) {
								try {
									String dn = getDistinguishedName(currentObject,searchResult);
									// Stored in the shared field before the subclass pass runs;
									// entries with no persistent local object, for example
									// rejected or update-only creations, are reported as errors
									// instead.
									currentDirectoryObject = getDirectoryObjectByExternalId(dn);
									if (!currentDirectoryObject.isPersistent()){
										reportError("* failed to retrieve " + getLdapObjectType(currentObject) + " " +  objectName + " (" + dn  + ")" ,null);
									}else{
										doSecondPassSynchro(currentObject,searchResult);
									}
								}
								catch (Exception e) {
									reportError(e.getMessage(),e);					
								}
							}
						}
					}
					else{
						reportError(getLdapObjectType(currentObject) + "s can't be synchronized baseDn is null.",null);
					}
				}
				catch(NamingException ne){
					reportError("Synchro : " + getBaseDn(currentObject) + " - " + ne.getMessage(),ne);
				}catch(Exception ne){
					reportError("Synchro : " + getBaseDn(currentObject) + " - " + ne.getMessage(),ne);
				}
			}
			else{
				reportDebug("");
				reportDebug("No second pass in simulation");
				reportDebug("");		
			}
		}
	}
	
	/**
	 * One entry per transaction. Matching is by external id (the DN) first, then by STRING
	 * alternate-key mappings, and otherwise the entry is new. An alternate-key match has its
	 * external id rewritten to the current DN. Any exception rolls back and is rethrown, and the
	 * module is always released.
	 */
	protected void doSynchro(LDAPObject currentObject,SearchResult searchResult, String objectName)throws Exception {
		
		boolean isNewObject = false;
		boolean bCommit = false;
		
		IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule(); 
		try {
		
			directoryModule.beginTransaction();
			
			String objectDn = getDistinguishedName(currentObject,searchResult);
			
			currentDirectoryObject = getDirectoryObjectByExternalId(objectDn);
				
			if(currentDirectoryObject.getExternalId() == null) {
				Map<String, Object> attributes = new HashMap<String, Object>();
				List<LDAPMapping> mappings = currentObject.getMappings();
				for (LDAPMapping mapping : mappings) {
					// Only alternate keys of type STRING are used, and only the first value of the
					// source attribute.
					if (mapping.isAlternateKey()  && StringUtils.equalsIgnoreCase( mapping.getType(), "STRING")) {
						reportDebug("using optional alternate key " + mapping.getSource());
						Attribute attribute = searchResult.getAttributes().get(mapping.getSource());
						if(attribute != null) {
							String source  = (String)attribute.get ( 0 );
							//la premiere lettre du target doit etre en min : cf mapping attibute bean !
							String target = mapping.getTarget().substring(0, 1).toLowerCase() + mapping.getTarget().substring(1);
							// For example, a mapping target "Email" becomes the key "email".
							attributes.put(target, source);
						}
					}
				}
				
				// When no alternate-key values are present, the entry goes straight to creation.
				if(!attributes.isEmpty()) {
					//try to recover object from alternate key
					currentDirectoryObject = getDirectoryObjectByAlternateKey(attributes);
					if(currentDirectoryObject.getId() == null) {
						//create new object
						isNewObject = true;
					}else {
						reportDebug("updating external id (" + objectDn + ")");
						//On modifie l'externalId de l'objet
						currentDirectoryObject.setExternalId(objectDn);
					}
				}else {
					//create new object
					isNewObject = true;
				}
			}	
			
	
			// Runs even when creation is disabled, and its messages are logged; the uncommitted
			// changes are then rolled back.
			List<String> info = currentObject.synchronize(currentDirectoryObject, objectName, searchResult);
			
			Iterator<String> itInfo = info.iterator();
			while (itInfo.hasNext()) {
				reportDebug(itInfo.next());
			}
	
			
			//creation
			if (isNewObject && currentObject.isUpdateOnly()) {
				
				//prevent
				bCommit = false;
				// With update-only set, a new entry is synchronized in memory, rolled back, and
				// still counted as a success.
				reportDebug("creation is disabled");
				
			} else if (isNewObject) {
				//pre-commit
				reportDebug("creating external id (" + objectDn + ")");
				// Set before beforeCommitCreation so the hook sees the DN on the object.
				currentDirectoryObject.setExternalId(objectDn);
				bCommit = beforeCommitCreation(currentObject,searchResult);
			}
			
			//update
			else {
				//pre commit (verification de validite)
				bCommit = beforeCommitUpdate(currentObject,searchResult);
			}
			

			if (bCommit){
				if (!isSimulation){
					
					//trouver ou creer le serveur sur lequel est l'entité
					LdapServer ldapServer = com.galtefen.vdoc.VDocManagers.getLdapManager().getServerByNameAndPort(ldapSynchro.getHost(), new Integer(ldapSynchro.getPort()));
					if (ldapServer == null){
						ldapServer = new LdapServer();
						ldapServer.setName(ldapSynchro.getHost());
						ldapServer.setPort(Integer.parseInt(ldapSynchro.getPort()));
					}

					// Provider and security protocol are overwritten and the server saved on every
					// committed entry, even when the server record already existed.
					ldapServer.setProvider(ldapSynchro.getProvider());
					ldapServer.setSecurityProtocol(ldapSynchro.getSecurityProtocol());
					reportDebug( "saving directory object ldap server..." );
					ldapServer.save(VDocManagers.getDirectoryManager().getSysadminContext());

					currentDirectoryObject.setServer(ldapServer);
					
					// Unmodified objects are not saved, but the transaction still commits the
					// server save.
					if (currentDirectoryObject.isModified()){
						currentDirectoryObject.save(VDocManagers.getDirectoryManager().getSysadminContext());
					}
					
					directoryModule.commitTransaction();
					
				}else{
					// In simulation the entry is rolled back, yet it is still reported as created
					// or updated and its user DN is still recorded.
					directoryModule.rollbackTransaction();
					
					
				}
				if (isNewObject){
					reportDebug( objectName + " was successfully created !");
				}else{
					reportDebug(objectName + " was successfully updated !");					
				}			
				
				// Recording the DN lets doDeletion skip users seen in this run, so doSynchro
				// should run first.
				if (currentDirectoryObject instanceof User){
					ldapSynchro.addUpdatedUserExternalId(objectDn);
				}
				
			}else{
				directoryModule.rollbackTransaction();
				
			}
		}catch (Exception e) {
			directoryModule.rollbackTransaction();
			//on renvoie au dessus
			throw e;
		}
		finally {
			ModulesFactory.releaseModule(directoryModule);
		}
	}
	


	/**
	 * Disables rather than deletes local objects whose external id no longer resolves on the LDAP
	 * server set in ldapSynchro, and needs ldapSynchro and ldapConnector set. Objects recorded
	 * against other servers are left alone.
	 */
	public void doDeletion() throws Exception {
		reportDebug("---------------");
		reportDebug("Users deactivation");
		reportDebug("---------------");

		LdapServer currentLdapServer = VDocManagers.
				getLdapManager().getServerByNameAndPort(ldapSynchro.getHost(), new Integer(ldapSynchro.getPort()));
		
		Collection<? extends DirectoryObject> entities = getDirectoryObjectsWithExternalIdByLdapServer(currentLdapServer);
		
		if (entities != null && !entities.isEmpty()){
			SearchControls searchControls = new SearchControls();
			
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			DirectoryObject directoryObject;
			int matchingUsers = 0;
			int foundUsers = 0;
			int deletedUsers = 0;
			LdapServer ldapServer;
			
			for (Iterator<? extends DirectoryObject> it = entities.iterator(); it.hasNext();) {
				directoryObject = (DirectoryObject) it.next();
				
				
				// Users updated during this run, and users already disabled, are skipped; other
				// kinds are never skipped by this test.
				if ((directoryObject instanceof User && 
						ldapSynchro.getUpdatedUserExternalIds().contains(((User)directoryObject).getExternalId()) ||
						(directoryObject instanceof User && !((User)directoryObject).isEnable()))){
					continue;
				}
				
				String synchroHost = ldapSynchro.getHost();
				// Falls back to 389 when the configured port does not parse.
				int synchroHostPort = 389;
				try{
					synchroHostPort = Integer.parseInt(ldapSynchro.getPort());
				}catch(Exception e){}
				
				
				String entityLabel = "";				
				
				// Only users get a label, so messages for other kinds start with an empty name.
				if (directoryObject instanceof User){									
					entityLabel = "user " + ((User)directoryObject).getLogin();
					
				}
						
				ldapServer = directoryObject.getServer();
				if (null != ldapServer  && ldapServer.getName() != null){
					// Host comparison ignores case, and the port must match exactly.
					if (ldapServer.getName().equalsIgnoreCase(synchroHost) && ldapServer.getPort() == synchroHostPort){
						
						
						if (directoryObject instanceof User){
							matchingUsers++;
						}
						
						// check if exists in LDAP
						boolean doDeletion = false;
						try {
							
							// Uses the stored external id as the search base with subtree scope
							// and a match-all filter; for a user, any result means it still
							// exists.
							NamingEnumeration<SearchResult> results = ldapConnector.getElements(searchControls, directoryObject.getExternalId(), "(objectclass=*)");												

							if (results.hasMore() && directoryObject instanceof User){
								foundUsers++;
								reportDebug("Found user : " + directoryObject.getExternalId() + " : (objectclass=*)");
							}else{
								doDeletion = true;
							}							
													
						}catch(NameNotFoundException ne){
							// A base DN that no longer exists marks the object for deactivation;
							// other search errors are reported and leave it untouched.
							doDeletion = true;
						}catch (Exception e) {
							String message = "Cannot find object : " + directoryObject.getExternalId() + " : [id=" + directoryObject.getId() + "]";	
							log.error(message,e);
							report.addError(message + " : " + e);
						} 
						
						if (doDeletion){
									
							reportDebug(entityLabel + " ldap server match current server but was not found (" + directoryObject.getExternalId() + ")");
								
							//Deactivate
							reportDebug("deactivate " + entityLabel + " ...");
							
							IBaseDirectoryModule directoryModule = ModulesFactory.getDirectoryModule();
							
							try {		
								directoryModule.beginTransaction();
								beforeCommitDeletion(directoryObject);
								// Disabled and saved inside a transaction; in simulation this is
								// rolled back but still reported and counted as deactivated.
								directoryObject.disable();
								directoryObject.save(VDocManagers.getDirectoryManager().getSysadminContext());
								if (isSimulation)
									directoryModule.rollbackTransaction();
								else
									directoryModule.commitTransaction();
									
								reportDebug("entity successfully deactivated");
								
								if (directoryObject instanceof User){
									deletedUsers++;
								}
								
								
								
							}catch (Exception e) {
								directoryModule.rollbackTransaction();
								reportDebug("failed to deactivate entity ! " + e);
							}
							finally {
								ModulesFactory.releaseModule(directoryModule);
							}
						}
					}
				}
				
				directoryObject = null;
				ldapServer = null;
			}
			
			// All three counts cover users only.
			reportInfo(matchingUsers + " user(s) match ldap server (" + foundUsers + " found, " + deletedUsers + " deactivated)");
		}
	}

	/**
	 * Copies one LDAP value into an extended attribute of the object. Errors are reported rather
	 * than rethrown, and any transaction left active on TransactionHelper is rolled back at the
	 * end.
	 */
	protected void synchronizeExtendedAttributeMapping(LDAPMapping mapping, DirectoryObject directoryObject, SearchResult searchResult)throws Exception{
		String mappingType = mapping.getType();
		String mappingFormat;
		Object mappingValue = null ;
		Object value = null;
		
		try{								

			if (mapping.getSource().equalsIgnoreCase("dn")){
				
				LdapName value2 = new LdapName(searchResult.getName());
				// LdapName indexes RDNs from the right, so size - 1 is the leftmost one; for
				// example "cn=Ann,ou=People" yields "Ann".
				mappingValue = value2.isEmpty() ? "" : value2.getRdn(value2.size() - 1).getValue();								
			
			}else{
				Attribute attribute = searchResult.getAttributes().get(mapping.getSource());
				if (attribute != null) {
					// Only the first attribute value is used.
					mappingValue = attribute.get(0);
				}
				
			}
			
			
			
			// Format "String" keeps the value, "float" and "int" parse it as a String, and any
			// other format leaves value null, which is still passed to setValue.
			if ((mappingType.equalsIgnoreCase("ExtendedAttribute")) && (mappingValue != null) ){
				mappingFormat = mapping.getFormat();
				if (StringUtils.equals(mappingFormat,"String")){
					value = mappingValue;
				}else if (StringUtils.equals(mappingFormat,"float")){
					value = Float.parseFloat((String)mappingValue);
				}else if (StringUtils.equals(mappingFormat,"int")){
					value = Integer.parseInt((String)mappingValue);
				}
				
				
				if ( directoryObject.getExtendedAttributes() != null){
					( directoryObject.getExtendedAttributes()).setValue(mapping.getTarget(), value);					          										
					reportDebug("extended attribute " + mapping.getTarget() + " with value " + value  +  " was synchronized !");
				}else{
					reportDebug("extended attribute " + mapping.getTarget() + " with value " + value  +  " was not found !");
				}
			}
			
		}catch (Exception e) {
			String exceptionMessage = e.getMessage();
			// When the exception has no message, the cause's message is used; either one is then
			// looked up in LocalizationMap.
			if (exceptionMessage == null && e.getCause() != null){
				exceptionMessage = e.getCause().getMessage();
			}

			reportError(getObjectName(currentDirectoryObject) + " " + LocalizationMap.getString(exceptionMessage),e);
			//ne pas lancer d'exception
		}
		finally {			
			// This runs whether or not an error occurred.
			if (TransactionHelper.isTransactionActive()) {
				TransactionHelper.rollbackTransaction();
			}
		}
			
	}
	
	/**
	 * "user <login>" for users, "group <label>" for groups, and empty otherwise.
	 */
	private String getLabelDirectoryObject(){
		return currentDirectoryObject instanceof User
				? "user " + ((User)currentDirectoryObject).getLogin()
				: currentDirectoryObject instanceof Group
					? "group " + ((Group)currentDirectoryObject).getLabel()				
					: "";
	}
	
	public String getDistinguishedName(LDAPObject ldapObject, SearchResult searchResult)throws Exception {
	    String objectdn = searchResult.getName();
	    
	    //si le nom est relatif, ajouter tout simplement le baseDn de la requête.
        if (searchResult.isRelative()) {
            String baseDn = getBaseDn(ldapObject);
            if (baseDn.trim().length() > 0){
                if (objectdn.trim().length() > 0) {
                    //suppression des doubles quotes
            	    if (objectdn.charAt(0) == '"'){
            	        objectdn = objectdn.substring(1, objectdn.length());
            	    }
            	    if (objectdn.charAt(objectdn.length() - 1) == '"') {
            	        objectdn = objectdn.substring(0, objectdn.length() - 1);
                    }
            	    objectdn = objectdn + ",";
                }
                objectdn = objectdn + baseDn;
            }
	    } else if (objectdn.startsWith("ldap://")) {    
	    	//enlever tout ce qui précéde ldap://host:port/
	    	int idx = objectdn.indexOf("/", 7);
	    	objectdn = objectdn.substring(idx + 1);	
	    	//decode URL
	    	objectdn =  URLDecoder.decode(objectdn, StandardCharsets.UTF_8.toString());
	    }	  
	    
	    
	    return objectdn;
	}

	
	/**
	 * Anything other than the three known kinds is labelled "unknown object".
	 */
	protected String getLdapObjectType(LDAPObject ldapObject) {
		return ( ldapObject instanceof LDAPOrganization ) ? "organization" 
				: ( ldapObject instanceof LDAPGroup ) ? "group" 
				: ( ldapObject instanceof LDAPUser ) ? "user" 
				: "unknown object";
	}
	
	public boolean isErrorOccured(){
		return errorOccured;
	}
	
	/**
	 * Adds the message and, when there is an exception, its stack trace as a second error. If the
	 * report call throws, only the message goes to the log; the error flag is set in every case.
	 */
	protected void reportError(String mess, Exception exception){
		try{
			report.addError(mess);
			if(exception != null) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				exception.printStackTrace(pw);				
				report.addError(sw.toString());						
			}
		}catch(Exception e){log.error(mess);}
		errorOccured = true;
	}
	
	/**
	 * Only writes when ldapSynchro is in debug mode, prefixing a "[dd/MM/yyyy HH:mm:ss] "
	 * timestamp; if ldapSynchro or report is unusable, the message goes to the info log.
	 */
	protected void reportDebug(String mess){
		try{
			if (ldapSynchro.isDebug()){
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("[dd/MM/yyyy HH:mm:ss] ");
				report.addDebug(sdf.format(cal.getTime()) + mess);
			}
		}catch(Exception e){log.info(mess);}
	}
	
	protected void reportInfo(String mess){
		try{			
			report.addInfo(mess);			
		}catch(Exception e){log.info(mess);}
	}
	
	
	
	/**
	 * Lowercases the path and looks up only its last "/" segment; for example "Root/Sales/East"
	 * looks up "east". A null or empty path returns null, and a trailing slash looks up an empty
	 * name.
	 */
	protected static Organization getOrganizationByNameOrPathName(String path) {
		Organization organization = null;
		String parentOrganizationName = "";
		if (StringUtils.isNotEmpty(path)) {
			path = path.toLowerCase();
			if (path.indexOf("/") != -1) {
				parentOrganizationName = path.substring(path.lastIndexOf("/")+1,path.length());
				organization =  VDocManagers.getDirectoryManager().getOrganizationByNameLowerCase(parentOrganizationName);
			} else {
				organization =  VDocManagers.getDirectoryManager().getOrganizationByNameLowerCase(path);
			}
			return organization;
		} else {
			return null;
		}
	}
	
	
}
