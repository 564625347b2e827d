package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.PortalModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAsyncJobQueueController;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IIndexController;
import com.galtefen.vdoc.sdk.interfaces.IJMSController;
import com.galtefen.vdoc.sdk.interfaces.IMailingList;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IPortlet;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.ISsoDomain;
import com.galtefen.vdoc.sdk.interfaces.ISsoDomainParameter;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Portal-level operations layered on IModule: sessions, authentication keys, portlets,
 * controllers, mailing lists, protocol URIs, SSO domains, validation, tasks and connection
 * definitions. Most methods report failure through PortalModuleException. The protocol URI
 * conversions declare ModuleException instead, and the verify, validate and configuration methods
 * declare no checked exception, so their callers learn of a failed check only from the return
 * value.
 */
public interface IBasePortalModule extends IModule {
	/**
	 * Declares no checked exception, so callers get no exception to signal a missing
	 * configuration.
	 */
	public IConfiguration getConfiguration();

	/**
	 * Only a yes or no answer for a user name and password pair. Use verifyToken or verifyPassword
	 * when the matching IUser is needed.
	 */
	public boolean verifyAuthentication(String userName, String password);

	/**
	 * Resolves a token to the user it belongs to. No checked exception is declared, so a rejected
	 * token cannot be reported through PortalModuleException.
	 */
	public IUser verifyToken(String token);

	/**
	 * Ends the session tied to the current call. Use killSession when the HttpSession to end is
	 * held explicitly.
	 */
	public void killCurrentSession() throws PortalModuleException;

	/**
	 * Ends the given HttpSession rather than the current one.
	 */
	public void killSession(HttpSession httpSession)
			throws PortalModuleException;

	/**
	 * Takes only the HTTP session id string, not an HttpSession object.
	 */
	public void createNewSession(String httpSessionId)
			throws PortalModuleException;

	/**
	 * Also takes an HTTP session id, but replaces the current session where createNewSession
	 * starts a new one.
	 */
	public void replaceCurrentSession(String httpSessionId)
			throws PortalModuleException;

	/**
	 * Registers a key chosen by the caller for the given user, expiry date and free-form param.
	 * generateAuthenticationKey takes the same three values but returns a key the module produces
	 * itself.
	 */
	public void addAuthenticationKey(String authenticationKey, IUser user,
			Date expDate, String param) throws PortalModuleException;

	/**
	 * Produces and returns a new authentication key for the user, expiry date and param. Callers
	 * that already hold a key should use addAuthenticationKey instead.
	 */
	public String generateAuthenticationKey(IUser user, Date expDate,
			String param) throws PortalModuleException;

	/**
	 * Looks up a portlet by its id within the given context.
	 */
	public IPortlet getPortlet(IContext context, String id)
			throws PortalModuleException;

	/**
	 * The controller returned depends on the ISecuritySupport element passed in, so callers need
	 * one controller per element.
	 */
	public ISecurityController getSecurityController(
			ISecuritySupport securitySupport) throws PortalModuleException;

	/**
	 * Declares PortalModuleException, unlike getAsyncJobQueueController, which declares none.
	 */
	public IJMSController getJMSController() throws PortalModuleException;

	/**
	 * No checked exception is declared, in contrast to getJMSController.
	 */
	public IAsyncJobQueueController getAsyncJobQueueController();

	/**
	 * Verifies the password for a given user.
	 * 
	 * @param login
	 *            The login of the user to verify the password for.
	 * @param password
	 *            The password as unencrypted.
	 * @return The user if the login and password is correct.
	 */
	public IUser verifyPassword(String login, String password);

	/**
	 * Verifies the password for a given user.
	 * 
	 * @param login
	 *            The login of the user to verify the password for.
	 * @param password
	 *            The password as unencrypted.
	 * @param request
	 *            The request from which to retrieve the parameter.
	 * @return The user if the login and password is correct.
	 */
	public IUser verifyPassword(String login, String password,
			HttpServletRequest request);

	/**
	 * Creates a new mailing list.
	 * 
	 * @param context
	 *            The context from which to create the new element.
	 * @param organization
	 *            The organization from which to retrieve the new element.
	 * @param name
	 *            The name of the new element to create.
	 * @param description
	 *            The description of the new element to create.
	 * @param type
	 *            The type of the new element to create.
	 * @return The newly created element or an existing one if the name already
	 *         exists.
	 * @throws PortalModuleException
	 */
	public IMailingList createMailingList(IContext context,
			IOrganization organization, String name, String description,
			int type) throws PortalModuleException;

	/**
	 * Retrieves the mailing list identified by its name.
	 * 
	 * @param context
	 *            The context to search into.
	 * @param name
	 *            The name of the mailing list to retrieve.
	 * @param type
	 *            The type of the mailing list to retrieve.
	 * @return The mailing list identified by its name, or <code>null</code> if
	 *         not found.
	 * @throws PortalModuleException
	 */
	public IMailingList getMailingList(IContext context, String name, int type)
			throws PortalModuleException;

	/**
	 * Retrieves the mailing lists.
	 * 
	 * @param context
	 *            The context to search into.
	 * @return The mailing lists, or <code>null</code> if not found.
	 * @throws PortalModuleException
	 */
	public Collection<? extends IMailingList> getMailingLists(IContext context)
			throws PortalModuleException;

	/**
	 * Retrieves a mailing list identified by a key.
	 * 
	 * @param key
	 *            The key to identify the element to retrieve.
	 * @return The element.
	 * @throws PortalModuleException
	 * @deprecated Use <code>getMailingList(IStorageKey)</code> instead.
	 */
	@Deprecated
	public IMailingList getMailingList(Object key)
			throws PortalModuleException;

	/**
	 * Retrieves a mailing list identified by a key.
	 * 
	 * @param key
	 *            The key to identify the element to retrieve.
	 * @return The element.
	 * @throws PortalModuleException
	 */
	public IMailingList getMailingList(IStorageKey key)
			throws PortalModuleException;
	
	/**
	 * Sends a message the caller has already built. Any delivery failure surfaces as
	 * PortalModuleException.
	 */
	public void send(MimeMessage mimeMessage) throws PortalModuleException;	
	
	/**
	 * Turns a protocol URI back into the element it designates, the reverse of getProtocolURI. It
	 * declares ModuleException rather than PortalModuleException, so callers need a handler for
	 * that type here.
	 */
	public IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException;
	
	public String getProtocolURI(IProtocolSupport convertibleObject) throws ModuleException;
	
	/**
	 * Same conversion as the one-argument getProtocolURI, with the useDefaultTypeVdoc flag passed
	 * as well. It also declares ModuleException.
	 */
	public String getProtocolURI(IProtocolSupport convertibleObject, boolean useDefaultTypeVdoc) throws ModuleException;
	
	/**
	 * Retrieves an index controller based on an identifier.
	 * 
	 * @param indexEngineId The index engine id.
	 * @return The index controller.
	 * @throws PortalModuleException In case of an incorrect identifier.
	 */
	public IIndexController getIndexController(String indexEngineId) throws PortalModuleException;

	/**
	 * Creates a new SSO domain.
	 * 
	 * @param context The context from which to create the new element.
	 * @param organization The organization from which to retrieve the new element.
	 * @param name The name of the new element to create.
	 * @param description The description of the new element to create.
	 * @param loginEndpoint The SSO login endpoint.
	 * @param logoutEndpoint The SSO logout endpoint.
	 * @param errorEndpoint The SSO error endpoint.
	 * @return The newly created element or an existing one if the name already exists.
	 * @throws PortalModuleException
	 */
	public ISsoDomain createSsoDomain(IContext context, IOrganization organization, String name, String description, String loginEndpoint, String logoutEndpoint, String errorEndpoint) throws PortalModuleException;

	/**
	 * Retrieves an SSO domain identified by its name.
	 * 
	 * @param context The context to search into.
	 * @param name The name of the SSO domain to retrieve.
	 * @return The SSO domain identified by its name, or <code>null</code> if not found.
	 * @throws PortalModuleException
	 */
	public ISsoDomain getSsoDomain(IContext context, String name) throws PortalModuleException;

	/**
	 * Retrieves a SSO domain identified by a key.
	 * 
	 * @param key The key to identify the element to retrieve.
	 * @return The element.
	 * @throws PortalModuleException
	 */
	public ISsoDomain getSsoDomain(IStorageKey key) throws PortalModuleException;

	/**
	 * Retrieves the SSO domains.
	 * 
	 * @param context The context to search into.
	 * @param organization The organization to search in.
	 * @return The SSO domains, or <code>null</code> if not found.
	 * @throws PortalModuleException
	 */
	public Collection<? extends ISsoDomain> getSsoDomains(IContext context, IOrganization organization) throws PortalModuleException;
	
	/**
	 * Retrieves the SSO domains.
	 * 
	 * @param context The context to search into.
	 * @return The SSO domains, or <code>null</code> if not found.
	 * @throws PortalModuleException
	 */
	public Collection<? extends ISsoDomain> getSsoDomains(IContext context) throws PortalModuleException;

	/**
	 * Creates a new SSO domain parameter.
	 * 
	 * @param context The context from which to create the new element.
	 * @param name The name of the new element to create.
	 * @param required A boolean indicating if the new element is mandatory or not.
	 * @param ssoDomain The SSO domain containing the new element.
	 * @return The newly created element or an existing one if the name already exists.
	 * @throws PortalModuleException
	 */
	public ISsoDomainParameter createParameter(IContext context, String name, boolean required, ISsoDomain ssoDomain) throws PortalModuleException;

	/**
	 * Retrieves an SSO domain parameter identified by its name.
	 * 
	 * @param context The context to search into.
	 * @param name The name of the parameter to retrieve.
	 * @param ssoDomain The SSO domain containing the parameter.
	 * @return The SSO domain parameter identified by its name, or <code>null</code> if not found.
	 * @throws PortalModuleException
	 */
	public ISsoDomainParameter getParameter(IContext context, String name, ISsoDomain ssoDomain) throws PortalModuleException;

	/**
	 * Retrieves a SSO domain parameter identified by a key.
	 * 
	 * @param key The key to identify the element to retrieve.
	 * @return The element.
	 * @throws PortalModuleException
	 */
	public ISsoDomainParameter getParameter(IStorageKey key) throws PortalModuleException;
	
	/**
	 * Validates the value for all specified fields.
	 * 
	 * @param value The value to validate.
	 * @param fields A collection of all field to validate.
	 * @return <code>true</code> if and only if all field values are valid.
	 */
	public <T> boolean validate(T value, String... fields);
	
	/**
	 * Validates the value for all specified fields.
	 * 
	 * @param values A collection of all values to validate.
	 * @param fields A collection of all field to validate.
	 * @return <code>true</code> if and only if all field values are valid.
	 */
	public <T> boolean validate(Collection<T> values, String... fields);
	
	/**
	 * Retrieves the message associated to an invalid field value.
	 * 
	 * @param field The field to get the error message for.
	 * @param value The value of the field to get the error message for.
	 * @return The error message.
	 */
	public String getValidatorErrorMessage(String field, String value);
	
	/**
	 * Launches a new task or retrieves the report whose execution with the given request has already been launched. 
	 * 
	 * @param taskClass The class of the task to execute.
	 * @param request A map containing all the parameters of the task.
	 * @return The result of the task execution.
	 * @throws PortalModuleException
	 */
	public IReport executeTask(Class<?> taskClass, Map<String, String> request) throws PortalModuleException;

	/**
	 * Retrieves a connection definition identified by its identifier.
	 * 
	 * @param context The context to search into.
	 * @param definitionId The identifier of the connection definition to retrieve.
	 * @return The connection definition whose identifier is equal to the parameter.
	 */
	public IConnectionDefinition<?> getConnectionDefinition(IContext context, String definitionId) throws PortalModuleException;
	
	/**
	 * Retrieves all connection definitions whose type name is equal to the given name.
	 * 
	 * @param context The context to search into.
	 * @param typeName The type name of the connection definitions to retrieve.
	 * @return All connection definitions whose type name is equal to the given name.
	 */
	public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitionsByTypeName(IContext context, String typeName) throws PortalModuleException;
	
	/**
	 * Retrieves all connection definitions whose type belong to the category.
	 * 
	 * @param context The context to search into.
	 * @param categoryName The category name of the connection definitions to retrieve.
	 * @return All connection definitions whose type belong to the category.
	 */
	public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitionsByCategoryName(IContext context, String categoryName) throws PortalModuleException;
	
	
	/**
	 * Retrieves all connection definitions.
	 * 
	 * @param context The context to search into.
	 * @return All connection definitions.
	 */
	public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitions(IContext context) throws PortalModuleException;
	
	/**
	 * Creates a new connection definition.
	 * 
	 * @param context The context to search into.
	 * @param localeOrganization The organization containing the connection definition.
	 * @param name The name of the connection definition to create.
	 * @param typeName The type name of the connection definition to create.
	 * @param categoryName The category name of the connection definition type.
	 * @return The newly created connection definition.
	 */
	public IConnectionDefinition<?> createConnectionDefinition(IContext context, IOrganization localeOrganization, String name, String typeName, String categoryName) throws PortalModuleException;
	
}
