/*
 * Implements the portal-level SDK module on top of CoreModule. Its main job is turning protocol
 * URIs into elements: it takes the object type from the URI and hands the lookup to the forum,
 * library or site module through a static map of converters, falling back to ProtocolURIHelper. It
 * also manages web sessions through the current Navigator and JaasSecurityHandler, and issues and
 * checks authentication keys. The other methods are thin wrappers over platform managers and
 * services: JDO portlet lookup, mailing lists, SSO domains and parameters, connection definitions,
 * validation and running update tasks. The static converter and native-class maps are filled once
 * when the class loads and are shared by every instance.
 */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.commons.utils.ObjectUtils;
import com.galtefen.commons.utils.sysname.DefaultPortalSystemNameChecker;
import com.galtefen.easysite.resources.EasySiteResourceExtension;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.connector.classes.ConnectorHelper;
import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.ValidatorHelper;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.mail.classes.MailHelper;
import com.galtefen.vdoc.mail.structures.MailData;
import com.galtefen.vdoc.mailing.domain.MailingList;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.exceptions.PortalModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAsyncJobQueueController;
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
import com.galtefen.vdoc.sdk.modules.IBaseForumModule;
import com.galtefen.vdoc.sdk.modules.IBaseLibraryModule;
import com.galtefen.vdoc.sdk.modules.IBaseSiteModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdoc.security.classes.SecurityUtils;
import com.galtefen.vdoc.security.domain.AuthenticationKey;
import com.galtefen.vdoc.sso.domain.GlobalSsoDomain;
import com.galtefen.vdoc.sso.domain.SsoDomain;
import com.galtefen.vdoc.sso.domain.SsoDomainParameter;
import com.galtefen.vdoc.update.IUpdateServiceExtension;
import com.galtefen.vdocportal.portal2.registry.dao.jdo.beans.JdoPortlet;
import com.galtefen.vdocportal.security.JaasSecurityHandler;
import com.galtefen.vdocportal.services.jdo.JdoServiceAccess;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.ReportCollector;
import com.galtefen.vdp.utils.portal.PortalHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.turbine.util.RunData;

/**
 * @see com.galtefen.vdoc.sdk.modules.IPortalModule
 */
public class PortalModuleImpl extends CoreModule implements IPortalModule
{
 /**
  * Only delegates to CoreModule's constructor; this class adds no per-instance setup.
  */
 @Deprecated
public PortalModuleImpl() 
{
  super();
}

// ***********************************************
   
protected static Map<String, IURIConverter> uriConverters;
/**
 * Maps an SDK interface class to the persistence class that implements it, for getNativeClass. It
 * is a raw map, so lookups must cast the result.
 */
protected static HashMap nativeClasses;
  
    /**
     * Runs once at class load and fills both shared maps; this class writes to them nowhere else.
     */
    static
    {   
      uriConverters = new HashMap<String, IURIConverter>();
      
      // The "null" key is the fallback that getConverter returns for any unregistered key; it
      // resolves the URI through ProtocolURIHelper without borrowing a module.
      uriConverters.put("null", new IURIConverter()
      {
        public IProtocolSupport getElement(String protocolURI) throws ModuleException
        {
          return (IProtocolSupport) ProtocolURIHelper.getResource(protocolURI);
        }
      });
      
      // Borrows a forum module from ModulesFactory and releases it in finally, so the module goes
      // back even when the lookup throws.
      uriConverters.put("forum", new IURIConverter()
      {
        public IProtocolSupport getElement(String protocolURI) throws ModuleException
        {
          IBaseForumModule module = ModulesFactory.getForumModule();
          
          try
          {
          	return module.getElementByProtocolURI(protocolURI);
          }
          finally
          {
          	ModulesFactory.releaseModule(module);
          }
        }
      });
      
      // Same borrow-and-release pattern as the forum converter, using the library module under the
      // key "filecenter".
      uriConverters.put("filecenter", new IURIConverter()
      {
        public IProtocolSupport getElement(String protocolURI) throws ModuleException
        {
          IBaseLibraryModule module = ModulesFactory.getLibraryModule();
          
          try
          {
          	return module.getElementByProtocolURI(protocolURI);
          }
          finally
          {
          	ModulesFactory.releaseModule(module);
          }
        }
      });
      
      // The key is only an internal name that getElementByProtocolURI passes to getConverter; it
      // is never matched against the incoming URI.
      uriConverters.put("/easysite/", new IURIConverter()
      {
        public IProtocolSupport getElement(String protocolURI) throws ModuleException
        {
          IBaseSiteModule module = ModulesFactory.getSiteModule();
          
          try
          {
          	return module.getElementByProtocolURI(protocolURI);
          }
          finally
          {
          	ModulesFactory.releaseModule(module);
          }
        }
      });
      
      nativeClasses = new HashMap();
      // This is the only registered mapping, so getNativeClass returns null for every interface
      // except IPortlet.
      nativeClasses.put(IPortlet.class, JdoPortlet.class);
    }
    
    /**
     * Returns the converter registered under key, or else the "null" fallback, so callers get a
     * converter as long as the fallback stays registered.
     */
    protected static IURIConverter getConverter(String key)
    {
      Object converter = uriConverters.get(key);

      if (converter != null)
        return uriConverters.get(key);
      else
        return uriConverters.get("null");
    }

// ***********************************************

    public IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException
    {
      // A null URI yields null instead of an exception.
      if (protocolURI == null)
        return null;
        
      // Only the stripped form is used to pick a converter, but converters receive the full
      // original protocolURI. Example: if the stripped value is vdoc/document/12, removing "vdoc/"
      // gives document/12, and cutting at the first slash gives document, which selects the
      // filecenter converter.
      String objectProtocolURI = ProtocolURIHelper.removeScheme(protocolURI);
      if (objectProtocolURI != null && objectProtocolURI.startsWith("vdoc/"))
      {
        objectProtocolURI = objectProtocolURI.substring("vdoc/".length());
        // Keeps only the first path segment, which is the object type that the branches below
        // compare.
        objectProtocolURI = objectProtocolURI.substring(0, objectProtocolURI.indexOf("/"));
        if ("forumspace".equals(objectProtocolURI) || "forum".equals(objectProtocolURI))
          return getConverter("forum").getElement(protocolURI);
        else if ("thumbnail".equals(objectProtocolURI) || "document".equals(objectProtocolURI) ||
                 "fileCenterFolder".equals(objectProtocolURI) || "fileCenterCategory".equals(objectProtocolURI) ||
                 "datastore".equals(objectProtocolURI) || "fileCenterResourceDefinition".equals(objectProtocolURI))
          return getConverter("filecenter").getElement(protocolURI);
        else
        {
          // Any type that is neither forum nor file-center is checked against the EasySite
          // prefixes. If none matches, control falls through to generic resolution.
          for (String prefix : EasySiteResourceExtension.URI_PREFIXES)
          {
            if (prefix.equals(objectProtocolURI))
              return getConverter("/easysite/").getElement(protocolURI);
          }
        }
      }
      
      // Handles URIs that do not start with vdoc/ and types no branch claimed, in the same way as
      // the "null" converter.
      return (IProtocolSupport)ProtocolURIHelper.getResource(protocolURI);
    }
    
    public String getProtocolURI(IProtocolSupport protocolSupport) throws ModuleException
    {
      // Uses IDs rather than names (useNames false).
      return getProtocolURI(protocolSupport, false);
    }
    
    public String getProtocolURI(IProtocolSupport protocolSupport, boolean useNames) throws ModuleException
    {
        // Both overloads end here, so building a URI is not split by module the way parsing one
        // is.
        return ProtocolURIHelper.getResourceUri(protocolSupport, useNames);
    }

// ************************************************************************

protected static Class getNativeClass(Class interfaceClass)
{
    // Returns null for any interface without a registered native class.
    return (Class)nativeClasses.get(interfaceClass);
}    
    
    public Class findNativeClass(Class interfaceClass)
    {
        // Public instance access to the shared static lookup.
        return getNativeClass(interfaceClass);
    }
       
    /**
     * Needs a current request. When no Navigator is bound, the method returns without doing
     * anything. The user is looked up by login and stored in the request's session with the "web"
     * value.
     */
    public void createNewSession(String login) throws PortalModuleException
    {
      try
      {
        Navigator navigator = Navigator.getNavigator();
        
        if (navigator == null)
          return;

        HttpServletRequest request = PortalHelper.getHttpServletRequest(navigator);
        RunData data = PortalHelper.getRunData(navigator);
        JaasSecurityHandler.saveUserInSession(VDocManagers.getDirectoryManager().getUserByLogin(login), request, data, "web");

        return;
      }
      catch (Exception e)
      {
        // Any failure, including in the user lookup, is wrapped so callers see only
        // PortalModuleException.
        throw new PortalModuleException(e);
      }
    }

    /**
     * Logs out the session of the current request. As with createNewSession, it silently does
     * nothing when no Navigator is bound.
     */
    public void killCurrentSession() throws PortalModuleException
    {
      try
      {
        Navigator navigator = Navigator.getNavigator();
        
        if (navigator == null)
          return;

        HttpServletRequest request = PortalHelper.getHttpServletRequest(navigator);
        RunData data = PortalHelper.getRunData(navigator);
        JaasSecurityHandler.doLogout(request, data);

        return;
      }
      catch (Exception e)
      {
        throw new PortalModuleException(e);
      }
    }
    
    /**
     * Takes the session explicitly, so it also works outside a request. Exceptions from doLogout
     * are not wrapped here.
     */
    public void killSession(HttpSession session) throws PortalModuleException
    {
      JaasSecurityHandler.doLogout(session);
    }    

    /**
     * The order matters: the old session is ended before the new user is stored. If
     * createNewSession then fails, the caller is left logged out.
     */
    public void replaceCurrentSession(String login) throws PortalModuleException
    {
      killCurrentSession();
      createNewSession(login);
    }

    /**
     * Keys are kept unique by deleting any record with the same key before saving. Adding an
     * existing key again therefore replaces its user, expiry and address. The user must be the
     * directory's User class because of the cast.
     */
    public void addAuthenticationKey(String key, IUser user, Date expirationDate, String authorizedAddress) throws PortalModuleException
    {
      AuthenticationKey existingAuthentication = VDocManagers.getSecurityManager().getAuthenticationByKey(key);
      if (existingAuthentication != null)
        existingAuthentication.delete();
        
      AuthenticationKey authenticationKey = new AuthenticationKey(key, (User)user, expirationDate, authorizedAddress);
      authenticationKey.save();
    }
      
    @Override
    public String generateAuthenticationKey(IUser user, Date expirationDate, String authorizedAddress) throws PortalModuleException
    {
        // Key generation is left to SecurityUtils; storage goes through addAuthenticationKey, so
        // the same replace-on-duplicate rule applies.
        String key = SecurityUtils.generateAuthenticationKey();
        addAuthenticationKey(key, user, expirationDate, authorizedAddress);
        return key;
    }

    // --------------------------------------------------------------------------
    
    @SuppressWarnings("unchecked")
    public IPortlet getPortlet(IContext context, String name) throws PortalModuleException
    {
      // This check runs before the try block, so the IllegalArgumentException reaches the caller
      // unwrapped and no persistence manager is opened.
      if (StringUtils.isEmpty(name))
        throw new IllegalArgumentException("The name argument is null or empty.");
        
      // A persistence manager is opened for each call and closed in finally, whether the query
      // succeeds or throws.
      PersistenceManager pm = JdoServiceAccess.getPersistenceManager();
      
      try
      {
        Query query = pm.newQuery(JdoPortlet.class);
        // the name is bound as a parameter, never concatenated into the filter
        query.declareParameters("String portletName");
        query.setFilter("name == portletName");
        
        Collection<JdoPortlet> result = (Collection<JdoPortlet>)query.execute(name);
        
        // Both zero matches and several matches return null, so a duplicated portlet name behaves
        // like a missing one.
        if (result.size() != 1)
          return null;
          
        JdoPortlet jdoPortlet = result.iterator().next();
        
        // The JDO bean is wrapped together with this module to give the SDK view of the portlet.
        return (IPortlet)new PortalPortlet(this, jdoPortlet);
      }
      catch (Exception e)
      {
        // Exceptions from the query or the wrapping are wrapped in PortalModuleException.
        throw new PortalModuleException(e);
      }
      finally
      {
        if (pm != null)
          pm.close();
      }
    }

    public ISecurityController getSecurityController(ISecuritySupport securitySupport) throws PortalModuleException
    {
      // Portlets get a PortalSecurityController backed by a new JDOPortalModule, which opens its
      // own persistence manager. Every other security support gets a CoreSecurityController bound
      // to this module.
      if (securitySupport instanceof IPortlet)
        return new PortalSecurityController(new JDOPortalModule(), securitySupport);
        
      return new CoreSecurityController(this, securitySupport);
    }
    
	//--------------------------------------------------------------------------
    
	public IJMSController getJMSController() throws PortalModuleException
	{
	  // Returns a new controller on each call; nothing is cached.
	  return new JMSController();
	}

	public IAsyncJobQueueController getAsyncJobQueueController()
	{
	  return new AsyncJobQueueController();
	}
	
	//--------------------------------------------------------------------------
    
    public boolean verifyAuthentication(String login, String password)
    {
      // True exactly when the handler returns a user for the login and password.
      if (JaasSecurityHandler.verifyUserPassword(login, password) == null)
        return false;
      else
        return true;
    }
    
    public IUser verifyPassword(String login, String password)
    {
      return JaasSecurityHandler.verifyUserPassword(login, password);
    }
    
    @Override
    public IUser verifyPassword(String login, String password, HttpServletRequest request)
    {
      // The request is passed through to the handler unchanged.
      return JaasSecurityHandler.verifyUserPassword(login, password, request);
    }    

    public IMailingList getMailingList(IContext context, String name, int type) throws PortalModuleException
    {
      // Only the context is checked; name and type go to the mailing service as given.
      if (context == null)
        throw new IllegalArgumentException("The context argument is null.");
      
      return VDocServices.getMailingService().getMailingListByName(context, name, type);
    }
    
    public IMailingList createMailingList(IContext context, IOrganization organization, String name, String label, int type) throws PortalModuleException
    {
      if (context == null)
        throw new IllegalArgumentException("The context argument is null.");
      
      if (organization == null)
        throw new IllegalArgumentException("The organization argument is null.");
      
      if (StringUtils.isEmpty(name))
        throw new IllegalArgumentException("The name argument is null or empty.");

      if (StringUtils.isEmpty(label))
        throw new IllegalArgumentException("The label argument is null or empty.");

      // The context's user is recorded as the creator. Because of the casts, organization and user
      // must be the platform's Organization and User classes.
      return new MailingList(name, label, (Organization)organization, type, (User)context.getUser());
    }
    
    public Collection<? extends IMailingList> getMailingLists(IContext context) throws PortalModuleException
    {
      if (context == null)
        throw new IllegalArgumentException("The context argument is null.");
        
      // Requires a context; listing is delegated to the mailing service.
      return VDocServices.getMailingService().getMailingLists(context);
    }

    public IMailingList getMailingList(Object object) throws PortalModuleException
    {
      // Unlike the context-based lookups, a null argument returns null instead of throwing.
      if (object == null)
        return null;
        
      return VDocManagers.getMailingManager().getMailingList(object);
    }

    public IMailingList getMailingList(IStorageKey key) throws PortalModuleException
    {
      if (key == null)
        return null;
        
      // A null key also returns null; otherwise the mailing manager resolves the stored list.
      return VDocManagers.getMailingManager().getMailingList(key);
    }
        
    /**
     * @param message MimeMessage to send
     */	
    public void send(MimeMessage message) throws PortalModuleException
    {
      // The message is put on the mail queue rather than sent directly; the second queue argument
      // is null.
      MailHelper.enqueueMail(new MailData(message), null);
    }
    
    // ----------------------------------------------------
    
    public ISsoDomain createSsoDomain(IContext context, IOrganization organization, String name, String label, String baseUrl, String loginUrl, String method) throws PortalModuleException
    {
      if (context == null)
        throw new IllegalArgumentException("The context argument is null.");
      
      if (organization == null)
        throw new IllegalArgumentException("The organization argument is null.");

      if (StringUtils.isEmpty(name))
        throw new IllegalArgumentException("The name argument is null or empty.");

      if (StringUtils.isEmpty(label))
        throw new IllegalArgumentException("The label argument is null or empty.");

      if (StringUtils.isEmpty(baseUrl))
        throw new IllegalArgumentException("The baseUrl argument is null or empty.");

      if (StringUtils.isEmpty(method))
        throw new IllegalArgumentException("The method argument is null or empty.");

      // The comparison is exact and case-sensitive, so "get" or "Post" is rejected. loginUrl is
      // not checked and may be null or empty.
      if (!"BASIC".equals(method) && !"GET".equals(method) && !"POST".equals(method))
        throw new IllegalArgumentException("The value of method is invalid.");
      
      // Two of the domain's text fields are set to empty strings; the organization must be the
      // platform Organization class.
      return new GlobalSsoDomain(name, label, "", baseUrl, loginUrl, method, "", (Organization)organization);
    }
    
    public ISsoDomain getSsoDomain(IContext context, String name) throws PortalModuleException
    {
      if (context == null)
        throw new IllegalArgumentException("The context argument is null.");
        
      // Lookup by name within the context; the name itself is not checked.
      return VDocServices.getSsoService().getSsoDomainByName(context, name);
    }
    
    public ISsoDomain getSsoDomain(IStorageKey object) throws PortalModuleException
    {
      if (object == null)
        return null;
        
      // A null key returns null; otherwise the SSO manager resolves the stored domain.
      return VDocManagers.getSsoManager().getSsoDomain(object);
    }

    public Collection<? extends ISsoDomain> getSsoDomains(IContext context) throws PortalModuleException
    {
      if (context == null)
        throw new IllegalArgumentException("The context argument is null.");
        
      // Requires a context; listing is delegated to the SSO service.
      return VDocServices.getSsoService().getSsoDomains(context);
    }

    public Collection<? extends ISsoDomain> getSsoDomains(IContext context, IOrganization organization) throws PortalModuleException
    {
      if (context == null)
        throw new IllegalArgumentException("The context argument is null.");
        
      Collection<SsoDomain> domains = VDocServices.getSsoService().getSsoDomains(context);
      // With no organization, the full unfiltered collection is returned, and a null collection is
      // passed back as is.
      if (organization == null || domains == null)
        return domains;
      
      Collection<ISsoDomain> result = new ArrayList<ISsoDomain>();
      for (SsoDomain domain : domains)
      {
        // Matching relies on the given organization's equals. Example: if three domains exist and
        // one belongs to the organization, a one-element list is returned.
        if (organization.equals(domain.getOrganization()))
          result.add(domain);
      }
      return result;
    }
    
    public ISsoDomainParameter createParameter(IContext context, String name, boolean allowOverride, ISsoDomain domain) throws PortalModuleException
    {
      if (context == null)
        throw new IllegalArgumentException("The context argument is null");
      
      if (StringUtils.isEmpty(name))
        throw new IllegalArgumentException("The name argument is null or empty.");

      if (domain == null)
        throw new IllegalArgumentException("The domain argument is null");
      
      // Creates a parameter with three empty text values, bound to the given domain, which must be
      // the platform SsoDomain class.
      return new SsoDomainParameter(name, "", "", "", allowOverride, (SsoDomain)domain);
    }
    
    public ISsoDomainParameter getParameter(IContext context, String name, ISsoDomain domain) throws PortalModuleException
    {
      if (context == null)
        throw new IllegalArgumentException("The context argument is null.");

      if (domain == null)
        throw new IllegalArgumentException("The domain argument is null.");
      
      // The name is not checked here; the lookup is limited to the given domain.
      return VDocManagers.getSsoManager().getSsoDomainParameterByName(name, (SsoDomain)domain);
    }

    public ISsoDomainParameter getParameter(IStorageKey object) throws PortalModuleException
    {
      if (object == null)
        return null;
        
      // A null key returns null; otherwise the SSO manager resolves the stored parameter.
      return VDocManagers.getSsoManager().getSsoDomainParameter(object);
    }
    
	//--------------------------------------------------------------------------
    
	public IIndexController getIndexController(String name) throws PortalModuleException
	{
	  // Returns a new controller bound to this module and the index name on each call.
	  return new IndexController(this, name);
	}
	
	public <T> boolean validate(T value, String... rules)
	{
	  // Rule checking is left entirely to ValidatorHelper.
	  return ValidatorHelper.validate(value, rules);
	}
	
	public <T> boolean validate(Collection<T> values, String... rules)
	{
	  // Stops at the first value that fails. An empty collection has nothing to fail, so it
	  // returns true.
	  for (T value : values)
	  {
	    if (!validate(value, rules))
	      return false;
	  }
	  
	  return true;
	}
	
	public String getValidatorErrorMessage(String rule, String language)
	{
	  // Message lookup by rule and language is delegated to ValidatorHelper.
	  return ValidatorHelper.getValidatorErrorMessage(rule, language);
	}
    
    
    public IReport executeTask(Class<?> taskClazz, Map<String, String> parameters) throws PortalModuleException
    {
      IUpdateServiceExtension task;
      // The collector is created before the task runs, so the task writes its messages into it;
      // the same object is returned as the IReport.
      ReportCollector report = new ReportCollector();
        
      try
      {
        // The class needs an accessible no-argument constructor and must implement
        // IUpdateServiceExtension. Otherwise the instantiation or cast error is wrapped together
        // with the class name.
        task = (IUpdateServiceExtension)taskClazz.newInstance();
        // The task receives empty properties, the caller's parameters and the collector.
        task.run(new Properties(), parameters, report);
      
        return report;
      }
      catch (Exception e)
      {
        throw new PortalModuleException("Error while executing " + taskClazz.getName(), e);
      }
    }
    
  // ************************************************************************

    @SuppressWarnings("deprecation")
	public static class JDOPortalModule extends PortalModule
    {
        /**
         * Opened in the constructor and kept for the object's lifetime; getPersistenceManager
         * exposes it and finalize closes it.
         */
        protected PersistenceManager pm;
        
        protected JDOPortalModule()
        {
          pm = JdoServiceAccess.getPersistenceManager();
        }
        
		/**
		 * Lifecycle hooks do nothing in this class.
		 */
		public void initialize(Properties properties)
		{
		}
		
		public void unInitialize()
		{
		}

		/**
		 * Returns null for every interface; the outer module's native-class map is not consulted.
		 */
		public Class<?> findNativeClass(Class<?> interfaceClass)
		{
			return null;
		}

        /**
         * Like the other transaction methods below, this returns null or does nothing, so this
         * module never runs transactions of its own.
         */
        @Deprecated
        public IReport beginTransaction(Object object)
        {
          return null;
        }

        @Deprecated
        public void commitTransaction(Object object)
        {
        }

        @Deprecated
        public void rollbackTransaction(Object object)
        {
        }

        public IReport beginTransaction()
        {
          return null;
        }


        public void commitTransaction()
        {
        }

        public void rollbackTransaction()
        {
        }
        
        /**
         * Always false, since the transaction methods never start anything.
         */
        public boolean isTransactionActive()
        {
          return false;
        }

        public void setTransactionTimeout(int transactionTimeout) throws ModuleException
        {
        }

        /**
         * Hands out the manager opened in the constructor.
         */
        public PersistenceManager getPersistenceManager()
        {
          return pm;
        }
        
        @Override
        protected void finalize() throws Throwable
        {
          // Closes the manager during finalization and ignores any close failure, so
          // super.finalize still runs.
          if (pm != null)
          {
            try
            {
              pm.close();
            }
            catch (Exception e)
            {
            }
          }
          
          super.finalize();
        }        
    }
    
	// ------------------------------------------------------------------------
	
	public static interface IURIConverter
	{
		/**
		 * Resolves a full protocol URI into an element; the implementations are the entries
		 * registered in the static initializer.
		 */
		public IProtocolSupport getElement(String protocolURI) throws ModuleException;
	}

	@Override
	public IConnectionDefinition<?> createConnectionDefinition(IContext context, IOrganization organization, String name, String label, String connectorName) 
	{
      // Only the organization is checked; name, label and connector name are set exactly as given.
      if (organization == null)
        throw new IllegalArgumentException("The organization argument is null.");
      
      ConnectionDefinition connectionDefinition = new ConnectionDefinition(connectorName);
      connectionDefinition.setName(name);
      connectionDefinition.setLabel(label);
      connectionDefinition.setOrganization(organization);
      return (IConnectionDefinition<?>)connectionDefinition;
	}

	@Override
	public IConnectionDefinition<?> getConnectionDefinition(IContext context, String name) throws PortalModuleException 
	{
	  // The service result is cast directly to the SDK interface.
	  return (IConnectionDefinition<?>)VDocServices.getConnectorService().getConnectionDefinitionByName(context, name);
	}

	@Override
	public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitions(IContext context) throws PortalModuleException 
	{
	  // ObjectUtils.cast adapts the service collection to the SDK element type without copying
	  // here.
	  return ObjectUtils.cast(VDocServices.getConnectorService().getConnectionDefinitions(context));
	}
	
	public IUser verifyToken(String token)
	{
	  // Expired keys are purged before the lookup, so an expired token no longer resolves. An
	  // unknown token yields null.
	  VDocManagers.getSecurityManager().deleteExpiredAuthenticationKeys();
      AuthenticationKey authenticationKey = VDocManagers.getSecurityManager().getAuthenticationByKey(token);

	  if (authenticationKey != null)
		return authenticationKey.getUser();
		
      return null;
	}

    @Override
    public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitionsByTypeName(IContext context, String pluginCategory) throws PortalModuleException
    {
      // The given name goes straight to the service's category-name lookup.
      return ObjectUtils.cast(VDocServices.getConnectorService().getConnectionDefinitionsByCategoryName(context, pluginCategory));
    }
	
    @Override
    public Collection<? extends IConnectionDefinition<?>> getConnectionDefinitionsByCategoryName(IContext context, String categoryClassName) throws PortalModuleException 
	{
      Collection<IConnectionDefinition> collections = new ArrayList<IConnectionDefinition>();
	  QueryResult<ConnectionDefinition> rs = null;
	  // ConnectorHelper maps a category class name to a list of category names. Each of these is
	  // queried, and the non-empty results are merged in order.
	  for(String catName : (List<String>)ConnectorHelper.getConnectionsByCategoryName().get(categoryClassName))
	  {
	    rs = VDocServices.getConnectorService().getConnectionDefinitionsByCategoryName(context, catName);
	    if(rs != null && !rs.isEmpty())
	      collections.addAll(rs.list());
	  }
	  
	  // When nothing matched, a new empty list is returned rather than null.
	  if(!collections.isEmpty())
	  {
	    return (Collection<? extends com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition<?>>)ObjectUtils.cast(collections);
	  }
	  return new ArrayList<IConnectionDefinition<?>>();
    }
	
	public String generateSystemName(String label) 
	{
	  // Builds a system name from the label using the default portal checker, with "portal" as its
	  // second argument.
	  return new DefaultPortalSystemNameChecker().generateSysName(label,"portal"); 
	}
	
}
