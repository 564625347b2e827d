/*
 * Implements the library module on top of JDO-persisted webdrive beans. Libraries are data stores;
 * folders, files and categories are nodes. Each is handed out wrapped in a Portal object that
 * keeps a reference back to this module. All lookups and changes go through the persistence
 * manager that getPersistenceManager resolves, and one module is registered per navigator
 * execution context so other instances can share it. Writes are bracketed by beginTransaction and
 * commitTransaction with an originator token, so only the call that actually opened a transaction
 * ends it and nested calls join the outer one. Reads filter results by the read right, writes
 * require the write right, and file content is stored through UDManager2 in a directory under the
 * webdrive base path.
 */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.commons.exceptions.DuplicateEntryException;
import com.galtefen.directory.jdo.beans.User;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.exceptions.LibraryLockException;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.exceptions.LibrarySecurityException;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ICategory;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IDataSourceReference;
import com.galtefen.vdoc.sdk.interfaces.IElement;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.IJdbcReference;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.ILibraryElement;
import com.galtefen.vdoc.sdk.interfaces.ILibrarySubscription;
import com.galtefen.vdoc.sdk.interfaces.IList;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.ISearchController;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IViewController;
import com.galtefen.vdoc.sdk.modules.IBaseLibraryModule;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdocportal.components.ud.UDManager2;
import com.galtefen.vdocportal.components.ud.jdo.beans.UDFile;
import com.galtefen.vdocportal.services.jdo.JdoServiceAccess;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.StreamUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.webdrive.jdo.beans.JDOCategoryNode;
import com.galtefen.webdrive.jdo.beans.JDOContentNode;
import com.galtefen.webdrive.jdo.beans.JDODataStore;
import com.galtefen.webdrive.jdo.beans.JDODocumentDefinition;
import com.galtefen.webdrive.jdo.beans.JDODocumentNode;
import com.galtefen.webdrive.jdo.beans.JDOFolderNode;
import com.galtefen.webdrive.jdo.beans.JDOList;
import com.galtefen.webdrive.jdo.beans.JDOLock;
import com.galtefen.webdrive.jdo.beans.JDONode;
import com.galtefen.webdrive.om.CategoryNode;
import com.galtefen.webdrive.om.ContentNode;
import com.galtefen.webdrive.om.ContentSnapshot;
import com.galtefen.webdrive.om.ContentVisitor;
import com.galtefen.webdrive.om.DataStore;
import com.galtefen.webdrive.om.DocumentDefinition;
import com.galtefen.webdrive.om.DocumentNode;
import com.galtefen.webdrive.om.FolderNode;
import com.galtefen.webdrive.om.Lock;
import com.galtefen.webdrive.om.Node;
import com.galtefen.webdrive.services.WebdriveServiceAccess;
import com.galtefen.webdrive.subscription.jdo.beans.JDOSubscription;
import com.galtefen.webdrive.subscription.om.Subscription;
import com.galtefen.webdrive.visitors.UDFileVisitor;
import com.triactive.jdo.store.OID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;
import javax.jdo.Transaction;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.Validate;
import org.apache.turbine.services.resources.TurbineResources;

/**
 * Each public operation checks its arguments and rights, resolves native beans in this module's
 * persistence manager, and wraps results in Portal objects constructed with this module. Portal
 * objects therefore call back into the same instance.
 */
public class PortalLibraryModule extends PortalModule implements ILibraryModule {
	/**
	 * Size constants in bytes: 1,024, 1,048,576 and 1,073,741,824. The largest still fits in an
	 * int, whose maximum is 2,147,483,647.
	 */
	protected final static int ONE_KILO_OCTETS = 1024;
	protected final static int ONE_MEGA_OCTETS = 1024 * 1024;
	protected final static int ONE_GIGA_OCTETS = 1024 * 1024 * 1024;

	/**
	 * Maps an SDK interface or Portal wrapper class to the JDO bean class that backs it. It is
	 * filled once in the static block and only read afterwards.
	 */
	protected static HashMap nativeClasses = new HashMap();

	/**
	 * Returns null for any class that was not registered in the static block.
	 */
	protected static Class getNativeClass(Class interfaceClass) {
		return (Class) nativeClasses.get(interfaceClass);
	}

	static {
		// The interface and its Portal implementation map to the same bean, so lookups by either
		// give the same result. Resource definitions are registered only under their Portal class.
		nativeClasses.put(ILibrary.class, JDODataStore.class);
		nativeClasses.put(IFolder.class, JDOFolderNode.class);
		nativeClasses.put(IFile.class, JDODocumentNode.class);

		nativeClasses.put(PortalLibrary.class, JDODataStore.class);
		nativeClasses.put(PortalFolder.class, JDOFolderNode.class);
		nativeClasses.put(PortalFile.class, JDODocumentNode.class);

		nativeClasses.put(PortalResourceDefinition.class, JDODocumentDefinition.class);
	}

	/**
	 * Registers this instance under the class name in the navigator's execution-context properties
	 * if no module is registered yet, and only then opens a persistence manager. A later instance
	 * in the same context keeps a null manager, so getPersistenceManager lends it the registered
	 * module's manager.
	 */
	public void initialize(Properties properties) {
		PortalLibraryModule portalModule = null;
		if (com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator() != null) {
			portalModule = (PortalLibraryModule) com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator()
					.getExecutionContext().getProperties().get(PortalLibraryModule.class.getName());

			if (portalModule == null) {
				com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator().getExecutionContext().getProperties()
						.put(PortalLibraryModule.class.getName(), this);

				// Retrieve a new instance of an open persistencemanager
				this.persistenceManager = JdoServiceAccess.getPersistenceManager();
			}
		} else {
			// Without a navigator nothing can be shared, so every instance opens its own
			// persistence manager.
			this.persistenceManager = JdoServiceAccess.getPersistenceManager();
		}
	}

	/**
	 * Releases what initialize set up. Only the registered module, or a module when none is
	 * registered, removes the registration and closes its manager.
	 */
	public void unInitialize() {
		if (com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator() != null) {
			PortalModule portalModule = (PortalModule) com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator()
					.getExecutionContext().getProperties().get(PortalLibraryModule.class.getName());

			// Another instance owns the registration, so this one returns without touching the
			// shared properties or its own manager field.
			if ((portalModule != null) && !portalModule.equals(this))
				return;

			com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator().getExecutionContext().getProperties()
					.remove(PortalLibraryModule.class.getName());
		}

		// Closes only a manager that is still open; closing twice is avoided.
		if ((this.persistenceManager != null) && !this.persistenceManager.isClosed()) {
			this.persistenceManager.close();
		}

		this.persistenceManager = null;
	}

	/**
	 * Used by the file and folder right checks to pass the bean class of the element type being
	 * created.
	 */
	public Class findNativeClass(Class interfaceClass) {
		return getNativeClass(interfaceClass);
	}

	/**
	 * Null until initialize or getPersistenceManager opens one. reloadDatastore can also replace
	 * it with the manager of a data store.
	 */
	protected PersistenceManager persistenceManager;

	/**
	 * Resolution order: this module's own manager if set; otherwise, under a navigator, the
	 * registered module's manager; otherwise register this module and open a new one. A borrowed
	 * manager is not stored in the field, so each call resolves it again.
	 */
	public PersistenceManager getPersistenceManager() {
		if (this.persistenceManager != null)
			return this.persistenceManager;

		if (Navigator.getNavigator() != null) {
			PortalModule portalModule = (PortalModule) com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator()
					.getExecutionContext().getProperties().get(PortalLibraryModule.class.getName());

			// The registered module has flagged a transaction, but its manager has no live
			// transaction. This instance then opens and keeps a manager of its own instead of
			// joining it.
			if ((portalModule != null) && !portalModule.equals(this)) {
				if (portalModule.isTransactionActive()) {
					if (!portalModule.getPersistenceManager().currentTransaction().isActive()) {
						this.persistenceManager = JdoServiceAccess.getPersistenceManager();
						return this.persistenceManager;
					} else {
						return portalModule.getPersistenceManager();
					}
				} else {
					return portalModule.getPersistenceManager();
				}
			} else if (portalModule == null) {
				com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator().getExecutionContext().getProperties()
						.put(PortalLibraryModule.class.getName(), this);
				if (this.persistenceManager == null)
					this.persistenceManager = JdoServiceAccess.getPersistenceManager();
			}
		}
		// Without a navigator, or when this instance is the registered one, the field is returned
		// as it is. It can be null if initialize never opened one.
		return this.persistenceManager;
	}

	public void setTransactionTimeout(int seconds) throws ModuleException {

	}

	/**
	 * Set by beginTransaction and cleared only by a matching commit or rollback. It mirrors this
	 * module's bookkeeping, not the manager's real transaction state.
	 */
	private boolean isTransactionActive = false;

	/**
	 * The transaction object captured at begin and used by commit and rollback. It is cleared when
	 * they finish.
	 */
	private Transaction currentTransaction;

	/**
	 * Token of the caller that opened the current transaction. While it is set, further begin
	 * calls are no-ops and only a caller whose token has the same hashCode can end the
	 * transaction.
	 */
	private Object originatorObject;
	/**
	 * Private token shared by the no-argument overloads. A caller using them can only end a
	 * transaction it started through them.
	 */
	private Object obj = new Object();

	/** Starts a transaction */
	public IReport beginTransaction() {
		// Delegates with the private token, so commitTransaction() and rollbackTransaction() pair
		// with this call.
		return beginTransaction(obj);
	}

	/** Commit a currently active transaction. */
	public void commitTransaction() {
		commitTransaction(obj);
	}

	/** Rollback a currently active transaction. */
	public void rollbackTransaction() {
		rollbackTransaction(obj);
	}

	/** Starts a transaction */
	public IReport beginTransaction(Object currentObject) {
		// If a caller already holds the transaction, this call joins it and returns at once. If
		// the manager's transaction is already active from elsewhere, the flag is set but no
		// originator is recorded, so no commit or rollback here will end it. Example: an outer
		// begin with the private token, then createFolder calls begin with this module; the inner
		// commitTransaction(this) does nothing and the outer commit writes both.
		if (currentObject == null)
			throw new IllegalArgumentException();
		// Nested call: the transaction stays owned by the first caller.
		if (originatorObject != null)
			return report;

		this.currentTransaction = getPersistenceManager().currentTransaction();

		this.isTransactionActive = this.currentTransaction.isActive();

		// Only a transaction this call actually begins makes the caller its originator.
		if (!this.isTransactionActive) {
			originatorObject = currentObject;
			this.currentTransaction.begin();
			this.isTransactionActive = true;
		}
		return report;
	}

	/** Commit a currently active transaction. */
	public void commitTransaction(Object currentObject) {
		if (currentObject == null)
			throw new IllegalArgumentException();

		// Tokens are matched by hashCode, not by identity. A commit from a nested caller is
		// ignored and the work stays in the outer transaction.
		if (this.isTransactionActive && (originatorObject != null) && (currentObject.hashCode() == originatorObject.hashCode())) {
			// The underlying transaction may already have ended. The bookkeeping below is still
			// reset so the next begin can start a new one.
			if (this.currentTransaction.isActive())
				this.currentTransaction.commit();

			this.isTransactionActive = false;
			originatorObject = null;
			currentTransaction = null;
		}
	}

	/** Rollback a currently active transaction. */
	public void rollbackTransaction(Object currentObject) {
		if (currentObject == null)
			throw new IllegalArgumentException();

		// Same ownership test as commit, so a failing nested operation does not roll back the
		// outer caller's work. The outer caller must roll back itself.
		if (this.isTransactionActive && (originatorObject != null) && (currentObject.hashCode() == originatorObject.hashCode())) {
			if (this.currentTransaction.isActive())
				this.currentTransaction.rollback();

			this.isTransactionActive = false;
			originatorObject = null;
			currentTransaction = null;
		}
	}

	/**
	 * Read by methods that open a transaction only when none is flagged, and by
	 * getPersistenceManager of other instances.
	 */
	public boolean isTransactionActive() {
		return this.isTransactionActive;
	}

	/**
	 * Picks the only organization as owner. With several organizations it throws; with none it
	 * returns null without creating anything. The exception thrown inside the try is caught below
	 * and wrapped in a second LibraryModuleException.
	 */
	public ILibrary createLibrary(IContext context, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		try {
			final List<Organization> organizations = VDocServices.getDirectoryService().getOrganizations(context);
			IOrganization defaultOrganization = null;
			if (organizations.size() > 1) {
				throw new LibraryModuleException("Several organizations exist. " + "Can not choose a default one.");
			} else if (organizations.size() == 1) {
				defaultOrganization = (IOrganization) organizations.iterator().next();
				return createLibrary(context, defaultOrganization, name);
			}
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
		return null;
	}

	/**
	 * Loads the organization again by its object id in this manager, so the new data store and its
	 * owner belong to the same persistence manager.
	 */
	public ILibrary createLibrary(IContext context, IOrganization organization, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		Object oid = this.getPersistenceManager().getObjectId(organization.getNativeObject());
		com.galtefen.directory.jdo.beans.Organization jdoOrganization = (com.galtefen.directory.jdo.beans.Organization) getPersistenceManager()
				.getObjectById(oid, true);

		JDODataStore jdoDataStore = new JDODataStore();
		jdoDataStore.setOwner(jdoOrganization);
		jdoDataStore.setName(name);

		// New libraries start with a storage limit of ONE_MEGA_OCTETS, 1,048,576 bytes. The
		// forbidden extensions come from the "webdrive.extensions.forbidden" resource and are
		// passed to StringUtils.concat with ";" as separator.
		jdoDataStore.getConfiguration().setStorageLimit(ONE_MEGA_OCTETS);
		jdoDataStore.getConfiguration().setMaximumFileSize(-1L);
		final String[] extensions = TurbineResources.getStringArray("webdrive.extensions.forbidden");
		jdoDataStore.getConfiguration().setExtensions(StringUtils.concat(";", extensions));

		PortalLibrary portalLibrary = new PortalLibrary(this, jdoDataStore);

		try {
			beginTransaction(this);

			// The data store is stored inside this module's transaction. If an outer transaction
			// is open, the commit below is deferred to its owner.
			WebdriveServiceAccess.addDataStore(this.getPersistenceManager(), jdoDataStore);
			commitTransaction(this);

			// The id is taken from the native object only after the data store has been added and
			// committed.
			portalLibrary.setId(portalLibrary.getNativeObject());
			return portalLibrary;
		} catch (Exception e) {
			// Rolls back only if this call opened the transaction; the error is rethrown with its
			// localized message only.
			rollbackTransaction(this);
			throw new LibraryModuleException(e.getLocalizedMessage());
		}
	}

	/**
	 * Exactly one data store with the name must exist. Zero or several matches give null. A match
	 * the user may not read raises a security exception, which the catch wraps in
	 * LibraryModuleException.
	 */
	public ILibrary getLibrary(IContext context, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		try {
			Query query = this.getPersistenceManager().newQuery(JDODataStore.class);
			query.setFilter("name == pName");
			query.declareParameters("String pName");
			Collection result = (Collection) query.execute(name);
			if (result.size() != 1)
				return null;

			PortalLibrary portalLibrary = new PortalLibrary(this, (DataStore) result.iterator().next());

			if (!checkRights(context, portalLibrary, "read")) {
				throw new LibrarySecurityException("No rights to read library: " + portalLibrary.getName() + ".");
			}
			return portalLibrary;
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * As the name-only lookup, but restricted to data stores owned by the organization. The
	 * organization is loaded again in this manager to serve as query parameter.
	 */
	public ILibrary getLibrary(IContext context, IOrganization organization, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		try {
			Query query = this.getPersistenceManager().newQuery(JDODataStore.class);
			query.setFilter("owner==pOrganization && name == pName");
			query.declareParameters("Organization pOrganization, String pName");
			query.declareImports("import " + com.galtefen.directory.jdo.beans.Organization.class.getName());
			Object oid = getPersistenceManager().getObjectId(organization.getNativeObject());
			com.galtefen.directory.jdo.beans.Organization jdoOrganization = (com.galtefen.directory.jdo.beans.Organization) getPersistenceManager()
					.getObjectById(oid, true);
			Collection result = (Collection) query.execute(jdoOrganization, name);
			if (result.size() != 1)
				return null;

			PortalLibrary portalLibrary = new PortalLibrary(this, (DataStore) result.iterator().next());

			if (!checkRights(context, portalLibrary, "read")) {
				throw new LibrarySecurityException("No rights to read library: " + portalLibrary.getName() + ".");
			}
			return portalLibrary;
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Returns every data store the user may read, in query order. The result is empty, never null,
	 * when none qualify.
	 */
	public Collection getLibraries(IContext context) throws LibraryModuleException {
		ArrayList libraries = new ArrayList();
		try {
			Query query = this.getPersistenceManager().newQuery(JDODataStore.class);
			Collection result = (Collection) query.execute();

			Iterator iterStore = result.iterator();
			while (iterStore.hasNext()) {
				JDODataStore datastore = (JDODataStore) iterStore.next();
				ILibrary library = new PortalLibrary(this, datastore);

				if (checkRights(context, library, "read")) {
					libraries.add(library);
				}
			}
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}

		return libraries;
	}

	/**
	 * Same as getLibraries, limited to data stores whose owner is the given organization loaded in
	 * this manager.
	 */
	public Collection getLibraries(IContext context, IOrganization organization) throws LibraryModuleException {
		ArrayList libraries = new ArrayList();
		try {
			Query query = this.getPersistenceManager().newQuery(JDODataStore.class);
			query.setFilter("owner==pOrganization");
			query.declareParameters("Organization pOrganization");
			query.declareImports("import " + com.galtefen.directory.jdo.beans.Organization.class.getName());

			Object oid = getPersistenceManager().getObjectId(organization.getNativeObject());
			com.galtefen.directory.jdo.beans.Organization jdoOrganization = (com.galtefen.directory.jdo.beans.Organization) getPersistenceManager()
					.getObjectById(oid, true);
			Collection result = (Collection) query.execute(jdoOrganization);

			Iterator iterStore = result.iterator();
			while (iterStore.hasNext()) {
				JDODataStore datastore = (JDODataStore) iterStore.next();
				ILibrary library = new PortalLibrary(this, datastore);

				if (checkRights(context, library, "read")) {
					libraries.add(library);
				}
			}
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
		return libraries;
	}

	/**
	 * Checks the right to create folders in the parent, then rejects an existing non-deleted
	 * folder whose name matches case-insensitively. A collision with a folder the user cannot read
	 * also ends in a LibrarySecurityException, thrown by getFolder. The new node is stored by
	 * attaching it to the parent; this overload does not call makePersistent itself.
	 */
	public IFolder createFolder(IContext context, IFolder parent, String name) throws LibraryModuleException {
		Validate.notEmpty(name);

		// The folder-class right is checked, meaning the right to add folders to the parent, not
		// the right to write the parent.
		if (!checkFoldersRights(context, parent, "write")) {
			throw new LibrarySecurityException(getStaticString("wdr.error.security.no.rights.to.create.folder.into.folder", name, parent.getName()));
		}

		IFolder folder = getFolder(context, parent, name);
		if (folder != null) {
			throw new LibrarySecurityException(getStaticString("wdr.error.folder.already.exist", name));
		}

		// Creator and modifier are both the context user, and the name is set before the node
		// joins the tree.
		PortalFolder portalFolder = new PortalFolder(this, new JDOFolderNode());
		portalFolder.setCreatedBy(context.getUser());
		portalFolder.setModifiedBy(context.getUser());
		portalFolder.setName(name);

		try {
			beginTransaction(this);

			((FolderNode) parent.getNativeObject()).addNode((Node) portalFolder.getNativeObject());
			commitTransaction(this);
			portalFolder.setId(portalFolder.getNativeObject());
			return portalFolder;
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Same flow as the folder overload, but the node goes under the library's root folder and is
	 * made persistent explicitly before the commit.
	 */
	public IFolder createFolder(IContext context, ILibrary library, String name) throws LibraryModuleException {
		Validate.notEmpty(name);

		if (!checkFoldersRights(context, library, "write")) {
			throw new LibrarySecurityException(getStaticString("wdr.error.security.no.rights.to.create.folder.into.folder", name, library.getName()));
		}

		IFolder folder = getFolder(context, library, name);
		if (folder != null) {
			throw new LibrarySecurityException(getStaticString("wdr.error.folder.already.exist", name));
		}

		PortalFolder portalFolder = new PortalFolder(this, new JDOFolderNode());
		portalFolder.setCreatedBy(context.getUser());
		portalFolder.setModifiedBy(context.getUser());
		portalFolder.setName(name);

		try {
			beginTransaction(this);

			((DataStore) library.getNativeObject()).getRootFolder().addNode((Node) portalFolder.getNativeObject());

			this.getPersistenceManager().makePersistent(portalFolder.getNativeObject());
			commitTransaction(this);

			portalFolder.setId(portalFolder.getNativeObject());
			return portalFolder;
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Requires write on the folder itself. No transaction is opened here; the deletion runs in
	 * whatever transaction the caller holds through WebdriveServiceAccess.
	 */
	public void delete(IContext context, IFolder folder) throws LibraryModuleException {
		Validate.notNull(context);
		Validate.notNull(folder);

		if (!checkRights(context, folder, "write")) {
			throw new LibrarySecurityException("No right to delete folder: " + folder.getName());
		}

		WebdriveServiceAccess.deleteFolderNode(getPersistenceManager(), (FolderNode) folder.getNativeObject());
	}

	/**
	 * Resolves a top-level folder. It returns null for a non-JDO data store or a missing root
	 * folder. If the name equals the root's own name, compared case-sensitively, the root itself
	 * is returned. Otherwise a non-deleted child of the root is matched case-insensitively:
	 * "Reports" finds a stored "REPORTS" because both sides are lower-cased. Several matches give
	 * null.
	 */
	public IFolder getFolder(IContext context, ILibrary library, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");
		if (library == null)
			throw new LibraryModuleException("Invalid argument, (library) object is null");

		IFolder folder = null;
		FolderNode parent = null;
		try {
			DataStore datastore = (DataStore) library.getNativeObject();
			if (!(datastore instanceof JDODataStore))
				return null;

			parent = datastore.getRootFolder();

			if (parent == null)
				return null;

			if (name.equals(parent.getName())) {
				return new PortalFolder(this, parent);
			}

			Query query = this.getPersistenceManager().newQuery(JDOFolderNode.class);
			query.setFilter("parent==pFolder && deleted == false && name.toLowerCase() == pName");
			query.declareParameters("JDOFolderNode pFolder, String pName");
			query.declareImports("import com.galtefen.webdrive.jdo.beans.JDOFolderNode");
			Collection result = (Collection) query.execute(parent, name.toLowerCase());
			if (result.size() == 1) {
				folder = new PortalFolder(this, (FolderNode) result.iterator().next());
			}
			query.closeAll();
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}

		// The read right is checked only after a match. An unreadable folder raises a security
		// exception instead of returning null.
		if (folder != null && !checkRights(context, folder, "read")) {
			throw new LibrarySecurityException("No rights to read the folder: " + folder.getName() + ".");
		}

		return folder;
	}

	/**
	 * Finds a non-deleted direct child of the parent by case-insensitive name. There is no
	 * root-name shortcut here, and several matches give null.
	 */
	public IFolder getFolder(IContext context, IFolder parent, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");
		if (parent == null)
			throw new LibraryModuleException("Invalid argument, (parent) object is null");

		IFolder folder = null;
		try {
			Query query = this.getPersistenceManager().newQuery(JDOFolderNode.class);
			query.setFilter("parent==pFolder && deleted == false && name.toLowerCase() == pName");
			query.declareParameters("JDOFolderNode pFolder, String pName");
			query.declareImports("import com.galtefen.webdrive.jdo.beans.JDOFolderNode");
			Collection result = (Collection) query.execute(parent.getNativeObject(), name.toLowerCase());
			if (result.size() == 1) {
				folder = new PortalFolder(this, (FolderNode) result.iterator().next());
			}
			query.closeAll();
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}

		// As for top-level folders, a match the user may not read throws instead of being hidden.
		if ((folder != null) && !checkRights(context, folder, "read")) {
			throw new LibrarySecurityException("No rights to read the folder: " + folder.getName() + ".");
		}

		return folder;
	}

	/**
	 * Lists the non-deleted direct subfolders. Unlike getFolder, folders the user may not read are
	 * silently dropped.
	 */
	public Collection getFolders(IContext context, IFolder parent) throws LibraryModuleException {
		if (parent == null)
			throw new LibraryModuleException("Invalid argument, (parent) object is null");

		ArrayList arrFolders = new ArrayList();
		try {
			Query query = this.getPersistenceManager().newQuery(JDOFolderNode.class);
			query.setFilter("parent==pFolder && deleted == false");
			query.declareParameters("JDOFolderNode pFolder");
			query.declareImports("import com.galtefen.webdrive.jdo.beans.JDOFolderNode");
			Collection result = (Collection) query.execute(parent.getNativeObject());
			Iterator iterFolder = result.iterator();
			while (iterFolder.hasNext()) {
				PortalFolder portalFolder = new PortalFolder(this, (FolderNode) iterFolder.next());

				if (checkRights(context, portalFolder, "read")) {
					arrFolders.add(portalFolder);
				}
			}
			query.closeAll();
			return arrFolders;
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Lists the non-deleted folders directly under the library root, filtered by read right.
	 * Returns null, not an empty list, for a non-JDO data store or a missing root.
	 */
	public Collection getFolders(IContext context, ILibrary library) throws LibraryModuleException {
		if (library == null)
			throw new LibraryModuleException("Invalid argument, (library) object is null");

		ArrayList arrFolders = new ArrayList();
		FolderNode parent = null;
		try {
			DataStore datastore = (DataStore) library.getNativeObject();
			if (!(datastore instanceof JDODataStore))
				return null;

			parent = datastore.getRootFolder();
			if (parent == null) {
				return null;
			}

			Query query = this.getPersistenceManager().newQuery(JDOFolderNode.class);
			query.setFilter("parent==pFolder && deleted == false");
			query.declareParameters("JDOFolderNode pFolder");
			query.declareImports("import com.galtefen.webdrive.jdo.beans.JDOFolderNode");
			Collection result = (Collection) query.execute(parent);
			Iterator iterFolder = result.iterator();
			while (iterFolder.hasNext()) {
				PortalFolder portalFolder = new PortalFolder(this, (FolderNode) iterFolder.next());

				if (checkRights(context, portalFolder, "read")) {
					arrFolders.add(portalFolder);
				}
			}
			query.closeAll();
			return arrFolders;
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Returns the deleted folders and files of the library that the user may write.
	 */
	public Collection<IElement> getDeletedNodes(IContext context, ILibrary library) throws LibraryModuleException {
		// The same message is used whether the library or the context is null.
		if (library == null || context == null)
			throw new LibraryModuleException("Invalid argument, (library) object is null");

		ArrayList<IElement> arrDeletedNodes = new ArrayList<IElement>();
		try {
			DataStore datastore = (DataStore) library.getNativeObject();
			if (!(datastore instanceof JDODataStore))
				return null;

			// Fetches every node of the data store flagged deleted, folders and files alike, in
			// one query.
			Query query = this.getPersistenceManager().newQuery(JDONode.class);
			query.setFilter("dataStore == pDataStore && deleted == true");
			query.declareParameters("JDODataStore pDataStore");
			query.declareImports("import com.galtefen.webdrive.jdo.beans.JDODataStore");

			Collection result = (Collection) query.execute(datastore);

			if (!result.isEmpty()) {
				Iterator ite = result.iterator();
				while (ite.hasNext()) {
					Node parent = null;
					JDONode n = (JDONode) ite.next();
					// A deleted folder is listed only if its parent is absent or not itself
					// deleted. For a deleted tree a/b, only a appears; b is restored along with
					// it. Deleted files are listed whatever their parent's state. Both need the
					// write right.
					if (n instanceof FolderNode) {
						parent = ((FolderNode) n).getParent();
						PortalFolder portalFolder = new PortalFolder(this, (FolderNode) n);
						// we check the folder parent status to know if the
						// deleted folder
						// is really deleted or is in deleted folder
						if (checkRights(context, portalFolder, "write") && (parent == null || !parent.isDeleted()))
							arrDeletedNodes.add(portalFolder);
					} else if (n instanceof DocumentNode) {
						parent = ((DocumentNode) n).getParent();
						PortalFile portalFile = new PortalFile(this, (DocumentNode) n);
						if (checkRights(context, portalFile, "write"))
							arrDeletedNodes.add(portalFile);
					}
				}
			}
			query.closeAll();
			return arrDeletedNodes;
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Returns the current user's subscribed nodes in this library as wrappers. Files are never
	 * recursive; folders and categories carry the subscription's recursive flag. The condition on
	 * each node reduces to showElementInTrash or not deleted, so trashed nodes appear only on
	 * request. Returns null for a non-JDO data store and an empty list when the user has no
	 * subscription.
	 */
	public Collection<ILibrarySubscription> getSubscriptions(IContext context, ILibrary library, boolean showElementInTrash) throws LibraryModuleException {
		Collection<ILibrarySubscription> subscriptions = new ArrayList<ILibrarySubscription>();

		if (library == null || context == null)
			throw new LibraryModuleException("Invalid argument, (library) object is null");
		try {
			DataStore datastore = (DataStore) library.getNativeObject();
			if (!(datastore instanceof JDODataStore))
				return null;

			// When the data store is attached to a different persistence manager than this
			// module's, it is loaded again by id here. The subscription query then does not mix
			// objects from two managers.
			if (persistenceManager != null && JDOHelper.getPersistenceManager(datastore) != null && !JDOHelper.getPersistenceManager(datastore).equals(this.persistenceManager)) {
				datastore = (JDODataStore) JdoServiceAccess.getObject(this.getPersistenceManager(), datastore.getId().toString());
			}

			datastore = reloadDatastore(datastore);

			Subscription subscription = WebdriveServiceAccess.getSubscriptionByDataStore(getPersistenceManager(), datastore, refreshUser(context.getUser()));

			if (subscription != null) {
				for (Object elt : CollectionUtils.cast(subscription.getSubscriptionNodes(), Node.class)) {
					if (elt instanceof FolderNode) {
						if (!showElementInTrash && !((FolderNode) elt).isDeleted() || showElementInTrash) {
							IFolder folder = new PortalFolder(this, (FolderNode) elt);
							subscriptions.add(new LibrarySubscription((ILibraryElement) folder, subscription.isRecursiveNode((FolderNode) elt)));
						}
					} else if (elt instanceof DocumentNode) {
						if (!showElementInTrash && !((DocumentNode) elt).isDeleted() || showElementInTrash) {
							IFile file = new PortalFile(this, (DocumentNode) elt);
							subscriptions.add(new LibrarySubscription((ILibraryElement) file, false));
						}
					} else if (elt instanceof CategoryNode) {
						if (!showElementInTrash && !((CategoryNode) elt).isDeleted() || showElementInTrash) {
							ICategory category = new PortalCategory(this, (CategoryNode) elt);
							subscriptions.add(new LibrarySubscription((ILibraryElement) category, subscription.isRecursiveNode((CategoryNode) elt)));
						}
					}
				}
			}
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}

		return subscriptions;
	}

	/**
	 * Toggles the recursive flag of one subscribed node: true becomes false and false becomes
	 * true. It does nothing when the element has no native node or the user has no subscription. A
	 * transaction is opened only if none is flagged, and only that case commits or rolls back
	 * here.
	 */
	public void setSubscriptionRecursive(IContext context, ILibrary library, ILibraryElement element) throws LibraryModuleException {

		boolean tran = false;

		if (library == null || context == null || element == null)
			throw new LibraryModuleException("Invalid argument, (library) object is null");
		try {
			DataStore datastore = (DataStore) library.getNativeObject();
			if (!(datastore instanceof JDODataStore))
				return;

			if (!(element instanceof IFolder) && !(element instanceof IFile) && !(element instanceof ICategory))
				throw new LibraryModuleException("delete this object, is not supported.");

			if (persistenceManager != null && JDOHelper.getPersistenceManager(datastore) != null && !JDOHelper.getPersistenceManager(datastore).equals(this.persistenceManager)) {
				datastore = (JDODataStore) JdoServiceAccess.getObject(this.getPersistenceManager(), datastore.getId().toString());
			}

			datastore = reloadDatastore(datastore);

			// tran records that this call opened the transaction. Inside an outer transaction the
			// change is committed by its owner.
			if (!this.isTransactionActive()) {
				beginTransaction(this);
				tran = true;
			}

			Node node = getNode(element);

			if (node != null) {
				Subscription subscription = WebdriveServiceAccess.getSubscriptionByDataStore(getPersistenceManager(), datastore, refreshUser(context.getUser()));

				if (subscription != null) {
					subscription.setRecursiveNode(node, !subscription.isRecursiveNode(node));
				}
			}

			if (tran && this.isTransactionActive) {
				commitTransaction(this);
			}
		} catch (Exception e) {
			if (tran && this.isTransactionActive) {
				rollbackTransaction(this);
			}

			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Adds the element to the user's subscription in this library, creating the subscription first
	 * if needed. Folders and categories are subscribed recursively and files are not. Only
	 * folders, files and categories are accepted; other elements throw before any transaction
	 * starts.
	 */
	public void subscribe(IContext context, ILibrary library, ILibraryElement element) throws LibraryModuleException {

		boolean tran = false;

		if (library == null || context == null || element == null)
			throw new LibraryModuleException("Invalid argument, (library) object is null");
		try {
			DataStore datastore = (DataStore) library.getNativeObject();
			if (!(datastore instanceof JDODataStore))
				return;

			if (!(element instanceof IFolder) && !(element instanceof IFile) && !(element instanceof ICategory))
				throw new LibraryModuleException("delete this object, is not supported.");

			if (persistenceManager != null && JDOHelper.getPersistenceManager(datastore) != null && !JDOHelper.getPersistenceManager(datastore).equals(this.persistenceManager)) {
				datastore = (JDODataStore) JdoServiceAccess.getObject(this.getPersistenceManager(), datastore.getId().toString());
			}

			datastore = reloadDatastore(datastore);

			if (!this.isTransactionActive()) {
				beginTransaction(this);
				tran = true;
			}

			Subscription subscription = WebdriveServiceAccess.getSubscriptionByDataStore(getPersistenceManager(), datastore, refreshUser(context.getUser()));

			if (subscription == null) {
				// The new subscription is created for the user loaded again by refreshUser, with
				// the data store in this manager, and registered before the node is added.
				subscription = new JDOSubscription(refreshUser(context.getUser()), datastore, 2);
				WebdriveServiceAccess.addSubscription(getPersistenceManager(), subscription);
			}
			Node node = getNode(element);
			subscription.addSubscriptionNode(node);

			if (node instanceof FolderNode || node instanceof CategoryNode) {
				subscription.setRecursiveNode(node, true);
			}

			if (tran && this.isTransactionActive) {
				commitTransaction(this);
			}
		} catch (Exception e) {
			if (tran && this.isTransactionActive) {
				rollbackTransaction(this);
			}

			throw new LibraryModuleException(e);
		}

	}

	/**
	 * Asks the service directly whether the context user owns a subscription on the file, folder
	 * or category. Any other element type throws NotImplementedException.
	 */
	public boolean existSubscriptionByLibraryElement(IContext context, ILibraryElement libraryElement) {
		Validate.notNull(context);
		Validate.notNull(libraryElement);

		if (libraryElement instanceof IFile) {
			return WebdriveServiceAccess.existSubscriptionByDocumentNodeAndOwner(getPersistenceManager(), (DocumentNode) libraryElement.getNativeObject(), (User) context
					.getUser().getNativeObject());
		} else if (libraryElement instanceof IFolder) {
			return WebdriveServiceAccess.existSubscriptionByFolderNodeAndOwner(getPersistenceManager(), (FolderNode) libraryElement.getNativeObject(), (User) context
					.getUser().getNativeObject());
		} else if (libraryElement instanceof ICategory) {
			return WebdriveServiceAccess.existSubscriptionByCategoryNodeAndOwner(getPersistenceManager(), (CategoryNode) libraryElement.getNativeObject(), (User) context
					.getUser().getNativeObject());
		} else {
			throw new NotImplementedException("");
		}
	}

	/**
	 * Returns null when the user has no subscription in the library. A non-JDO library throws here
	 * rather than returning null, and that exception is wrapped again by the catch.
	 */
	public IBaseLibraryModule.SubscriptionFrequency getSubscriptionFrequency(IContext context, ILibrary library) throws LibraryModuleException {
		Validate.notNull(context);
		Validate.notNull(library);
		IBaseLibraryModule.SubscriptionFrequency frequency = null;
		try {
			DataStore datastore = (DataStore) library.getNativeObject();
			if (!(datastore instanceof JDODataStore)) {
				throw new LibraryModuleException("Library is not valid");
			}
			if (persistenceManager != null && JDOHelper.getPersistenceManager(datastore) != null
					&& !JDOHelper.getPersistenceManager(datastore).equals(this.persistenceManager)) {
				datastore = (JDODataStore) JdoServiceAccess.getObject(this.getPersistenceManager(), datastore.getId().toString());
			}

			datastore = reloadDatastore(datastore);

			Subscription subscription = WebdriveServiceAccess.getSubscriptionByDataStore(getPersistenceManager(), datastore, refreshUser(context.getUser()));

			if (subscription != null) {
				// The stored period is converted back through SubscriptionFrequency.fromValue, the
				// inverse of what setSubscriptionFrequency stores.
				frequency = IBaseLibraryModule.SubscriptionFrequency.fromValue(subscription.getPeriod());
			}
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
		return frequency;
	}

	/**
	 * Stores the frequency's value as the subscription period. A subscription is created first
	 * when the user has none, so setting a frequency alone already creates an empty subscription.
	 */
	public void setSubscriptionFrequency(IContext context, ILibrary library, IBaseLibraryModule.SubscriptionFrequency frequency) throws LibraryModuleException {
		Validate.notNull(context);
		Validate.notNull(library);
		Validate.notNull(frequency);
		boolean tran = false;

		try {
			DataStore datastore = (DataStore) library.getNativeObject();
			if (!(datastore instanceof JDODataStore)) {
				throw new LibraryModuleException("Library is not valid");
			}
			if (persistenceManager != null && JDOHelper.getPersistenceManager(datastore) != null
					&& !JDOHelper.getPersistenceManager(datastore).equals(this.persistenceManager)) {
				datastore = (JDODataStore) JdoServiceAccess.getObject(this.getPersistenceManager(), datastore.getId().toString());
			}

			datastore = reloadDatastore(datastore);

			if (!this.isTransactionActive()) {
				beginTransaction(this);
				tran = true;
			}

			Subscription subscription = WebdriveServiceAccess.getSubscriptionByDataStore(getPersistenceManager(), datastore, refreshUser(context.getUser()));

			if (subscription == null) {
				subscription = new JDOSubscription(refreshUser(context.getUser()), datastore, 2);
				WebdriveServiceAccess.addSubscription(getPersistenceManager(), subscription);
			}

			subscription.setPeriod(frequency.getValue());

			if (tran && this.isTransactionActive) {
				commitTransaction(this);
			}
		} catch (Exception e) {
			if (tran && this.isTransactionActive) {
				rollbackTransaction(this);
			}

			throw new LibraryModuleException(e);
		}
	}

	// Uses the datastore's own persistence manager when none is open, reloading the datastore if that one is closed
	private DataStore reloadDatastore(DataStore datastore) {
		// This replaces the module's own manager field. Later calls then work in the data store's
		// manager, and unInitialize will close that manager if it is still open.
		if (this.persistenceManager == null || this.persistenceManager.isClosed()) {
			this.persistenceManager = JDOHelper.getPersistenceManager(datastore);
			// Both managers are closed. The field is cleared so getPersistenceManager resolves or
			// opens one, and the data store is fetched again through it by id.
			if (this.persistenceManager.isClosed()) {
				this.persistenceManager = null;
				datastore = (JDODataStore) JdoServiceAccess.getObject(this.getPersistenceManager(), datastore.getId().toString());
			}
		}
		return datastore;
	}

	/**
	 * Only folders, files and categories have a node form; other elements give null.
	 */
	private Node getNode(IElement element) {
		if (element instanceof IFolder) {
			return (FolderNode) element.getNativeObject();
		} else if (element instanceof IFile) {
			return (DocumentNode) element.getNativeObject();
		} else if (element instanceof ICategory) {
			return (CategoryNode) element.getNativeObject();
		} else {
			return null;
		}
	}

	/**
	 * Removes one element from the user's subscription and deletes the whole subscription once no
	 * node is left. Elements are matched by the string form of their node id, so a different
	 * wrapper for the same node still matches. Nothing happens when the element's native object is
	 * not a JDONode or is not subscribed.
	 */
	public void unsubscribe(IContext context, ILibrary library, ILibraryElement element) throws LibraryModuleException {

		boolean tran = false;

		if (library == null || context == null || element == null)
			throw new LibraryModuleException("Invalid argument, (library) object is null");

		try {
			DataStore datastore = (DataStore) library.getNativeObject();
			if (!(datastore instanceof JDODataStore))
				return;

			if (!(element instanceof IFolder) && !(element instanceof IFile) && !(element instanceof ICategory))
				throw new LibraryModuleException("delete this object, is not supported.");

			if (persistenceManager != null && JDOHelper.getPersistenceManager(datastore) != null && !JDOHelper.getPersistenceManager(datastore).equals(this.persistenceManager)) {
				datastore = (JDODataStore) JdoServiceAccess.getObject(this.getPersistenceManager(), datastore.getId().toString());
			}

			datastore = reloadDatastore(datastore);

			Subscription subscription = WebdriveServiceAccess.getSubscriptionByDataStore(getPersistenceManager(), datastore, refreshUser(context.getUser()));

			if (subscription != null) {
				// Builds an id-to-node index from a copy of the subscription's nodes. Nodes
				// without an id are skipped because they cannot be matched.
				HashMap<String, Node> arrSubscriptions = new HashMap<String, Node>();
				Collection<Object> _arrSubscriptions = new ArrayList<Object>();
				_arrSubscriptions.addAll(subscription.getSubscriptionNodes());

				for (Object elt : _arrSubscriptions) {
					if (elt instanceof FolderNode && ((FolderNode) elt).getId() != null) {
						arrSubscriptions.put(String.valueOf(((FolderNode) elt).getId().toString()), (Node) elt);
					} else if (elt instanceof DocumentNode && ((DocumentNode) elt).getId() != null) {
						arrSubscriptions.put(String.valueOf(((DocumentNode) elt).getId().toString()), (Node) elt);
					} else if (elt instanceof CategoryNode && ((CategoryNode) elt).getId() != null) {
						arrSubscriptions.put(String.valueOf(((CategoryNode) elt).getId().toString()), (Node) elt);
					}
				}

				Node node = (arrSubscriptions.size() > 0 && element.getNativeObject() instanceof JDONode) ? arrSubscriptions.get(String.valueOf(((JDONode) element
						.getNativeObject()).getId().toString())) : null;

				// A transaction is opened only when there is something to remove, so unsubscribing
				// an element that is not subscribed writes nothing.
				if (node != null) {
					if (!this.isTransactionActive()) {
						beginTransaction(this);
						tran = true;
					}
					subscription.deleteSubscriptionNode(node);

					if (subscription.getSubscriptionNodes().isEmpty()) {
						WebdriveServiceAccess.deleteSubscription(getPersistenceManager(), subscription);
					}

					if (tran && this.isTransactionActive) {
						commitTransaction(this);
					}
				}
			}
		} catch (Exception e) {
			if (tran && this.isTransactionActive) {
				rollbackTransaction(this);
			}

			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Undeletes a folder or file through the webdrive service in a transaction it opens only if
	 * none is flagged. Other element types throw; a non-JDO library is skipped without error.
	 */
	public void restore(IContext context, ILibrary library, IElement element) throws LibraryModuleException {
		boolean tran = false;
		if (library == null || context == null || element == null)
			throw new LibraryModuleException("Invalid argument, (library) object is null");

		try {
			DataStore datastore = (DataStore) library.getNativeObject();
			if (!(datastore instanceof JDODataStore))
				return;

			if (!(element instanceof IFolder) && !(element instanceof IFile))
				throw new LibraryModuleException("restore this object, is not supported.");

			Node node = getNode(element);
			if (node != null) {
				if (!this.isTransactionActive()) {
					beginTransaction(this);
					tran = true;
				}
				WebdriveServiceAccess.restoreDeletedNode(getPersistenceManager(), node);

				if (tran && this.isTransactionActive) {
					commitTransaction(this);
				}
			}
		} catch (Exception e) {
			if (tran && this.isTransactionActive) {
				rollbackTransaction(this);
			}

			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Creates the file in the library's root folder after checking the right to add files there.
	 * The folder overload then checks the same right again.
	 */
	public IFile createFile(IContext context, ILibrary library, String name, String description, InputStream inputStream) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		IFolder folder = getRootFolder(library);
		if (!checkFilesRights(context, folder, "write")) {
			throw new LibrarySecurityException("No rights to create file: " + library.getName() + ".");
		}
		return createFile(context, folder, name, description, inputStream);
	}

	/**
	 * Order: right to add files to the folder, a case-insensitive duplicate check, then node setup
	 * and storage inside one transaction. The node's language is copied from the user only when
	 * the user has one. With a null stream the file gets no content node. The stream is read here
	 * but not closed.
	 */
	public IFile createFile(IContext context, IFolder folder, String name, String description, InputStream inputStream) throws LibraryModuleException {
		Validate.notEmpty(name);
		Validate.notNull(folder);

		if (!checkFilesRights(context, folder, "write")) {
			throw new LibrarySecurityException(getStaticString("wdr.error.security.no.rights.to.move.file.into.folder", name, folder.getName()));
		}

		// A duplicate the user cannot read makes getFile throw a security exception before this
		// check is reached.
		IFile file = getFile(context, folder, name);

		/**
		 * Check potential file with the same name
		 */
		if ((file != null) && (file.getNativeObject() != null)) {
			throw new LibraryModuleException(getStaticString("wdr.error.file.already.exist", name));
		}

		PortalFile portalFile;
		IUser user = context.getUser();

		portalFile = new PortalFile(this, new JDODocumentNode());

		try {
			beginTransaction(this);

			portalFile.setCreatedBy(user);
			portalFile.setModifiedBy(user);
			portalFile.setName(name);
			portalFile.setDescription(description);

			if (StringUtils.isNotEmpty(user.getLanguage()))
				portalFile.setLanguage(user.getLanguage());

			folder.addFile(portalFile);

			if (inputStream != null) {
				// Content goes into the library's repository directory: base path, separator, then
				// the library's physical path. A base "/data" and physical path "lib1" give
				// "/data/lib1" on a Unix system.
				String repository = WebdriveServiceAccess.getBasePath();
				repository = repository.concat(File.separator);
				repository = repository.concat(portalFile.getLibrary().getPhysicalPath());

				// Add persistence for UDFile
				UDManager2 manager = new UDManager2(repository);
				// The stored file is persisted and then reached through a visitor, which the
				// content node uses to serve the document's bytes.
				UDFile udf = manager.createUDFile(inputStream, portalFile.getName());
				udf.setUDrepository(portalFile.getLibrary().getPhysicalPath());
				this.getPersistenceManager().makePersistent(udf);
				ContentVisitor visitor = new UDFileVisitor(udf);

				// configure ContentNode
				ContentNode contentNode = new JDOContentNode(visitor);
				contentNode.setContent(visitor);

				// attach the content to the document node
				((DocumentNode) portalFile.getNativeObject()).setContentNode(contentNode);
			}
			commitTransaction(this);

			// The id is read from the native node only after the commit.
			portalFile.setId(portalFile.getNativeObject());
			return portalFile;
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Wraps the byte array in a stream for the stream overload. A null array creates a file
	 * without content. The stream is closed in the finally block whether creation succeeds or not.
	 */
	public IFile createFile(IContext context, IFolder folder, String name, String description, byte[] content) throws LibraryModuleException {
		IFile file = null;
		InputStream inputStream = null;
		try {
			if (content == null) {
				file = createFile(context, folder, name, description, (InputStream) null);
			} else {
				inputStream = new ByteArrayInputStream(content);
				file = createFile(context, folder, name, description, inputStream);
			}
		} finally {
			StreamUtils.CloseSafe(inputStream);
		}
		return file;
	}

	/**
	 * Buffers the whole attachment in memory and names the file after it. The buffer is presized
	 * with an int cast of the size, so a size of 3,000,000,000 becomes -1,294,967,296 and the
	 * ByteArrayOutputStream constructor throws IllegalArgumentException.
	 */
	public IFile createFile(IContext context, IFolder folder, String description, IAttachment attachment) throws LibraryModuleException {
		if (folder == null)
			throw new LibraryModuleException("Invalid argument, (folder) object is null");
		if (attachment == null)
			throw new LibraryModuleException("Invalid argument, (attachment) object is null");

		ByteArrayOutputStream output = new ByteArrayOutputStream((int) attachment.getSize());
		try {
			attachment.getContent(output);
			return createFile(context, folder, attachment.getName(), description, output.toByteArray());
		} finally {
			StreamUtils.CloseSafe(output);
		}
	}

	/**
	 * Creates the file in the library's root folder. The rights are checked by the folder path it
	 * delegates to.
	 */
	public IFile createFile(IContext context, ILibrary library, String description, IAttachment attachment) throws LibraryModuleException {
		IFolder folder = getRootFolder(library);
		return createFile(context, folder, description, attachment);
	}

	/**
	 * Checks the right to add files to the root folder, then delegates with the byte content.
	 */
	public IFile createFile(IContext context, ILibrary library, String name, String description, byte[] content) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		IFolder folder = getRootFolder(library);
		if (!checkFilesRights(context, folder, "write")) {
			throw new LibrarySecurityException("No rights to create file: " + library.getName() + ".");
		}
		return createFile(context, folder, name, description, content);
	}

	/**
	 * Requires write on the file. A lock is released first through undoCheckOut, which throws if
	 * another non-sysadmin user holds it, so the file is then not deleted. No transaction is
	 * opened here.
	 */
	public void delete(IContext context, IFile file) throws LibraryModuleException {
		Validate.notNull(context);
		Validate.notNull(file);

		if (!checkRights(context, file, "write")) {
			throw new LibrarySecurityException("No rights to delete file:" + file.getName());
		}

		if (isCheckedOut(context, file))
			undoCheckOut(context, file);

		WebdriveServiceAccess.deleteDocumentNode(getPersistenceManager(), (DocumentNode) file.getNativeObject());
	}

	/**
	 * Loads the data store again by the library's id in this manager and searches its root folder
	 * for a non-deleted file. The name is matched case-insensitively, and several matches give
	 * null.
	 */
	public IFile getFile(IContext context, ILibrary library, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");
		if (library == null)
			throw new LibraryModuleException("Invalid argument, (library) object is null");

		DataStore dataStore = (DataStore) JdoServiceAccess.getObject(this.getPersistenceManager(), library.getId().toString());
		FolderNode folderNode = dataStore.getRootFolder();
		IFile file = null;
		try {
			Query query = this.getPersistenceManager().newQuery(JDODocumentNode.class);
			query.setFilter("parent==pFolder && deleted == false && name.toLowerCase() == pName");
			query.declareParameters("JDOFolderNode pFolder, String pName");
			query.declareImports("import com.galtefen.webdrive.jdo.beans.JDOFolderNode");
			Collection result = (Collection) query.execute(folderNode, name.toLowerCase());
			if (result.size() == 1) {
				file = new PortalFile(this, (DocumentNode) result.iterator().next());
			}
			query.closeAll();
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}

		// An unreadable match throws rather than being reported as absent.
		if (file != null && !checkRights(context, file, "read")) {
			throw new LibrarySecurityException("No rights to read the file: " + file.getName() + ".");
		}

		return file;
	}

	/**
	 * Like the library overload, but the parent is loaded again by the folder's id in this
	 * manager. Only non-deleted direct children are searched.
	 */
	public IFile getFile(IContext context, IFolder folder, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");
		if (folder == null)
			throw new LibraryModuleException("Invalid argument, (folder) object " + "is null looking for file \"" + name + "\"");

		IFile file = null;
		try {
			Query query = this.getPersistenceManager().newQuery(JDODocumentNode.class);
			query.setFilter("parent==pFolder && deleted == false && name.toLowerCase() == pName");
			query.declareParameters("JDOFolderNode pFolder, String pName");
			query.declareImports("import com.galtefen.webdrive.jdo.beans.JDOFolderNode");
			JDOFolderNode folderNode = (JDOFolderNode) JdoServiceAccess.getObject(this.getPersistenceManager(), folder.getId().toString());
			Collection result = (Collection) query.execute(folderNode, name.toLowerCase());
			if (result.size() == 1) {
				file = new PortalFile(this, (DocumentNode) result.iterator().next());
			}
			query.closeAll();
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
		if (file != null && !checkRights(context, file, "read")) {
			throw new LibrarySecurityException("No rights to read the file: " + file.getName() + ".");
		}

		return file;
	}

	/**
	 * Loads the document node by id and requires the read right. The id is not checked for null or
	 * for pointing at a document.
	 */
	public IFile getFile(IContext context, String fileId) throws LibraryModuleException {

		PortalFile portalFile = null;

		portalFile = new PortalFile(this, (JDODocumentNode) JdoServiceAccess.getObject(this.getPersistenceManager(), fileId));

		if (!checkRights(context, portalFile, "read")) {
			throw new LibrarySecurityException("No rights to read the file: " + portalFile.getName() + ".");
		}
		return portalFile;
	}

	/**
	 * Asks the element's security controller with a two-item array: a class slot and the right
	 * name. Here the class slot is null; the two variants below put the file or folder bean class
	 * there.
	 */
	private boolean checkRights(IContext context, ISecuritySupport securitySupport, String rights) throws LibraryModuleException {
		ISecurityController securityFile = getSecurityController(securitySupport);
		return securityFile.checkPermission(context.getUser(), new Object[] { null, rights });
	}

	/**
	 * Passes the file bean class, used before adding or moving files into a folder or library.
	 */
	private boolean checkFilesRights(IContext context, ISecuritySupport securitySupport, String rights) throws LibraryModuleException {
		ISecurityController securityFile = getSecurityController(securitySupport);
		return securityFile.checkPermission(context.getUser(), new Object[] { findNativeClass(IFile.class), rights });
	}

	/**
	 * Passes the folder bean class, used before adding or moving folders into a folder or library.
	 */
	private boolean checkFoldersRights(IContext context, ISecuritySupport securitySupport, String rights) throws LibraryModuleException {
		ISecurityController securityFile = getSecurityController(securitySupport);
		return securityFile.checkPermission(context.getUser(), new Object[] { findNativeClass(IFolder.class), rights });
	}

	/**
	 * A data store id yields its root folder and an unknown id yields null. Any other object is
	 * cast to a folder node, so an id of a file fails with a ClassCastException that is wrapped
	 * here.
	 */
	public IFolder getFolder(IContext context, String folderId) throws LibraryModuleException {
		try {
			Object folderObject = JdoServiceAccess.getObject(this.getPersistenceManager(), folderId);
			if ((folderObject != null) && (folderObject instanceof JDODataStore))
				return new PortalFolder(this, ((JDODataStore) folderObject).getRootFolder());
			else if (folderObject == null)
				return null;
			else
				return new PortalFolder(this, (JDOFolderNode) folderObject);
		} catch (Exception ex) {
			throw new LibraryModuleException(ex);
		}
	}

	/**
	 * Rejects a name already defined in the library. The new definition is made persistent before
	 * it is added to the data store. No transaction is opened, so it joins any the caller holds.
	 */
	public IResourceDefinition createResourceDefinition(IContext context, String name, String displayName, ILibrary library) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		DataStore datastore = (DataStore) library.getNativeObject();
		if (((JDODataStore) datastore).getDocumentDefinition(name) != null) {
			throw new LibraryModuleException("DocumentDefinition already exists : " + name);
		}

		DocumentDefinition documentDefinition = new JDODocumentDefinition();
		documentDefinition.setName(name);
		documentDefinition.setDisplayName(displayName);

		this.getPersistenceManager().makePersistent(documentDefinition);
		datastore.addDocumentDefinition(documentDefinition);
		PortalResourceDefinition portalResourceDefinition = new PortalResourceDefinition(this, documentDefinition);

		return portalResourceDefinition;
	}

	public IResourceDefinition createResourceDefinition(IContext context, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		return null;
	}

	/**
	 * Returns null for a non-JDO library or an unknown name rather than throwing.
	 */
	public IResourceDefinition getResourceDefinition(IContext context, ILibrary library, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		DataStore datastore = (DataStore) library.getNativeObject();
		if (!(datastore instanceof JDODataStore))
			return null;
		DocumentDefinition documentDefinition = ((JDODataStore) datastore).getDocumentDefinition(name);
		if (documentDefinition == null)
			return null;
		PortalResourceDefinition portalResourceDefinition = new PortalResourceDefinition(this, documentDefinition);
		return portalResourceDefinition;
	}

	/**
	 * Wraps every definition of the library in iteration order, with no right filtering.
	 */
	public Collection getResourceDefinitions(IContext context, ILibrary library) throws LibraryModuleException {
		if (library == null)
			throw new LibraryModuleException("Invalid argument, (library) object is null");

		ArrayList arrResourceDefinitions = new ArrayList();
		DataStore datastore = (DataStore) library.getNativeObject();
		Iterator iterDocumentDefinition = datastore.getDocumentDefinitions();
		while (iterDocumentDefinition.hasNext()) {
			DocumentDefinition documentDefinition = (DocumentDefinition) iterDocumentDefinition.next();
			PortalResourceDefinition portalResourceDefinition = new PortalResourceDefinition(this, documentDefinition);
			arrResourceDefinitions.add(portalResourceDefinition);
		}
		return arrResourceDefinitions;
	}

	/**
	 * Uses the single library the user can read. Several readable libraries throw and none returns
	 * null.
	 */
	public ICategory createCategory(IContext context, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		Collection libraries = getLibraries(context);
		if (libraries.size() > 1) {
			throw new LibraryModuleException("Several libraries exist. " + "Can not choose a default one.");
		}

		ILibrary library = null;
		if (libraries.size() == 1) {
			library = (ILibrary) libraries.iterator().next();
			return createCategory(context, library, name);
		} else {
			return null;
		}
	}

	/**
	 * The duplicate check matches names exactly, case included, unlike folders and files, which
	 * are matched case-insensitively.
	 */
	public ICategory createCategory(IContext context, ICategory parent, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		ICategory category = getCategory(context, parent, name);
		if (category != null) {
			throw new LibraryModuleException("The category " + name + " already exists.");
		}

		JDOCategoryNode jdoCategoryNode = new JDOCategoryNode();
		jdoCategoryNode.setName(name);
		PortalCategory portalCategory = new PortalCategory(this, jdoCategoryNode);

		try {
			beginTransaction(this);

			((CategoryNode) parent.getNativeObject()).addNode((Node) portalCategory.getNativeObject());
			commitTransaction(this);
			portalCategory.setId(portalCategory.getNativeObject());
			return portalCategory;
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Adds a top-level category to the library after an exact-name duplicate check, inside this
	 * module's transaction.
	 */
	public ICategory createCategory(IContext context, ILibrary library, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		ICategory category = getCategory(context, library, name);
		if (category != null) {
			throw new LibraryModuleException("The category " + name + " already exists.");
		}

		JDOCategoryNode jdoCategoryNode = new JDOCategoryNode();
		jdoCategoryNode.setName(name);
		PortalCategory portalCategory = new PortalCategory(this, jdoCategoryNode);

		try {
			beginTransaction(this);

			((DataStore) library.getNativeObject()).addCategory((CategoryNode) portalCategory.getNativeObject());
			commitTransaction(this);
			portalCategory.setId(portalCategory.getNativeObject());
			return portalCategory;
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Finds a top-level category, one whose parent is null, by exact name. There is no right
	 * check, and several matches give null.
	 */
	public ICategory getCategory(IContext context, ILibrary library, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		ICategory category = null;
		try {
			Query query = this.getPersistenceManager().newQuery(JDOCategoryNode.class);
			query.setFilter("dataStore == pDataStore && parent==null && name == pName");
			query.declareParameters("JDODataStore pDataStore, String pName");
			query.declareImports("import com.galtefen.webdrive.jdo.beans.JDODataStore");
			Collection result = (Collection) query.execute(library.getNativeObject(), name);
			if (result.size() == 1) {
				category = new PortalCategory(this, (CategoryNode) result.iterator().next());
			}
			query.closeAll();
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
		return category;
	}

	/**
	 * Finds a direct child category by exact name. Several matches give null.
	 */
	public ICategory getCategory(IContext context, ICategory category, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		ICategory childCategory = null;
		try {
			Query query = this.getPersistenceManager().newQuery(JDOCategoryNode.class);
			query.setFilter("parent==pCategory && name == pName");
			query.declareParameters("JDOCategoryNode pCategory, String pName");
			query.declareImports("import com.galtefen.webdrive.jdo.beans.JDOCategoryNode");
			Collection result = (Collection) query.execute(category.getNativeObject(), name);
			if (result.size() == 1) {
				childCategory = new PortalCategory(this, (CategoryNode) result.iterator().next());
			}
			query.closeAll();
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
		return childCategory;
	}

	/**
	 * Returns null for a top-level category, whose parent is not a category node.
	 */
	public ICategory getParentCategory(IContext context, ICategory category) throws LibraryModuleException {
		Node node = ((CategoryNode) category.getNativeObject()).getParent();
		if (node instanceof CategoryNode)
			return new PortalCategory(this, (CategoryNode) node);
		return null;
	}

	/**
	 * Depth-first, parent before children. For A with children A1 and A2, then B, the recursive
	 * result is [A, A1, A2, B]; without recursion it is [A, B].
	 */
	public Collection getCategories(IContext context, ILibrary library, boolean recursive) throws LibraryModuleException {
		ArrayList arrCategories = new ArrayList();
		Collection categories = library.getCategories();

		Iterator iterCategory = categories.iterator();
		while (iterCategory.hasNext()) {
			ICategory category = (ICategory) iterCategory.next();
			arrCategories.add(category);

			if (!recursive)
				continue;
			arrCategories.addAll(getCategories(context, category, recursive));
		}
		return arrCategories;
	}

	public Collection getCategories(IContext context, ICategory category, boolean recursive) throws LibraryModuleException {
		ArrayList arrCategories = new ArrayList();
		// Children are filtered by the runtime class of the parent's native object, so only nodes
		// of that same class are returned.
		Iterator iter = ((CategoryNode) category.getNativeObject()).getNodes(category.getNativeObject().getClass());
		while (iter.hasNext()) {
			ICategory childCategory = new PortalCategory(this, (CategoryNode) iter.next());
			arrCategories.add(childCategory);

			if (recursive) {
				arrCategories.addAll(getCategories(context, childCategory, recursive));
			}
		}
		return arrCategories;
	}

	/**
	 * Wraps the change in this module's transaction. When the caller already holds one, the commit
	 * is left to that caller.
	 */
	public void addCategory(IContext context, IFile file, ICategory category) throws LibraryModuleException {
		try {
			beginTransaction(this);
			file.addCategory(category);
			commitTransaction(this);
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Adds all the categories in a single transaction, so a failure rolls back the whole batch
	 * when this call opened it.
	 */
	public void addCategories(IContext context, IFile file, Collection categories) throws LibraryModuleException {
		try {
			beginTransaction(this);
			file.addCategories(categories);
			commitTransaction(this);
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Sets one property value in a transaction. Inside an outer transaction the value is committed
	 * only by that transaction's owner.
	 */
	public void setValue(IContext context, IFile file, String propertyName, Object value) throws LibraryModuleException {
		try {
			beginTransaction(this);
			file.setValue(propertyName, value);
			commitTransaction(this);
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
	}

	public Object getValue(IContext context, IFile file, String propertyName) throws LibraryModuleException {
		return file.getValue(propertyName);
	}

	/**
	 * Exact-name lookup of an option list in the library. Zero or several matches give null.
	 */
	public IList getList(IContext context, ILibrary library, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		PortalOptionList list = null;
		try {
			Query query = this.getPersistenceManager().newQuery(JDOList.class);
			query.setFilter("dataStore == pDataStore && name == pName");
			query.declareParameters("com.galtefen.webdrive.jdo.beans.JDODataStore pDataStore, String pName");
			query.setOrdering("name ascending");
			Collection result = (Collection) query.execute(library.getNativeObject(), name);
			if (result.size() == 1) {
				list = new PortalOptionList(this, (com.galtefen.webdrive.om.List) result.iterator().next());

			}
			query.closeAll();
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
		return (IList) list;
	}

	/**
	 * Returns every option list of the library sorted by name ascending, with no right filtering.
	 */
	public Collection getLists(IContext context, ILibrary library) throws LibraryModuleException {
		ArrayList arrLists = new ArrayList();
		try {
			Query q = this.getPersistenceManager().newQuery(JDOList.class);
			q.setFilter("dataStore == pDataStore");
			q.declareParameters("com.galtefen.webdrive.jdo.beans.JDODataStore pDataStore");
			q.setOrdering("name ascending");
			Collection result = (Collection) q.execute(library.getNativeObject());
			Iterator iterList = result.iterator();
			while (iterList.hasNext()) {
				com.galtefen.webdrive.om.List wdrList = (com.galtefen.webdrive.om.List) iterList.next();

				arrLists.add(new PortalOptionList(this, wdrList));
			}
			q.closeAll();
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
		return arrLists;
	}

	public Collection getProperties(IContext context, IResourceDefinition resourceDefinition) throws LibraryModuleException {
		return resourceDefinition.getProperties();
	}

	public IProperty getProperty(IContext context, IResourceDefinition resourceDefinition, String name) throws LibraryModuleException {
		if (StringUtils.isEmpty(name))
			throw new IllegalArgumentException("The name argument is null or empty.");

		return resourceDefinition.getProperty(name);
	}

	/**
	 * The directory manager is tried first. Otherwise the object is treated as a user bean, an
	 * OID, a Long id or a decimal string id: "42" is read as the Long 42 and wrapped in an OID. A
	 * non-numeric string throws NumberFormatException, and any other type gives null.
	 */
	public IUser getUser(Object object) throws LibraryModuleException {
		if (object == null)
			return null;

		com.galtefen.vdoc.directory.domain.User ejbUser = VDocManagers.getDirectoryManager().getUser(object);

		if (ejbUser != null) {
			return (IUser) ejbUser;
		}

		if (object instanceof User) {
			return ((User) object).getEjbUser();
		}

		if (object instanceof OID) {
			User user = (User) getPersistenceManager().getObjectById(object, true);
			return user.getEjbUser();
		}

		if (object instanceof Long) {
			User user = (User) getPersistenceManager().getObjectById(new OID((Long) object), true);
			return user.getEjbUser();
		}

		if (object instanceof String) {
			User user = (User) getPersistenceManager().getObjectById(new OID(new Long((String) object)), true);
			return user.getEjbUser();
		}
		return null;
	}

	/**
	 * Opens the file and stores it under the file's own name, wrapping any error.
	 */
	public IAttachment addAttachment(IFile file, File ioFile) throws LibraryModuleException {
		try {
			return addAttachment(file, ioFile.getName(), new FileInputStream(ioFile));
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Replaces the document's content. The new stored file is created in the library's repository
	 * directory, persisted and attached under the given name, and only then is the previous stored
	 * file deleted. No transaction is opened here.
	 */
	public IAttachment addAttachment(IFile file, String fileName, InputStream inputStream) throws LibraryModuleException {

		try {
			final DocumentNode documentNode = (DocumentNode) file.getNativeObject();

			String repository = WebdriveServiceAccess.getBasePath();
			repository = repository.concat(File.separator);
			repository = repository.concat(file.getLibrary().getPhysicalPath());

			// Add persistence for UDFile
			UDManager2 manager = new UDManager2(repository);

			// The previous content must be looked up through the old content node's source id
			// before setContentNode replaces that node.
			Object previousUDFile = null;
			if (documentNode.getContentNode() != null) {
				Object sourceId = documentNode.getContentNode().getSourceId();
				if (sourceId != null) {
					previousUDFile = JdoServiceAccess.getObject(this.getPersistenceManager(), sourceId.toString());
				}
			}

			UDFile udf = manager.createUDFile(inputStream, fileName);
			udf.setUDrepository(file.getLibrary().getPhysicalPath());
			this.getPersistenceManager().makePersistent(udf);
			ContentVisitor visitor = new UDFileVisitor(udf);
			// configure ContentNode
			ContentNode contentNode = new JDOContentNode(visitor);
			contentNode.setFileName(fileName);
			contentNode.setContent(visitor);
			// attach the content to the document node
			documentNode.setContentNode(contentNode);

			// the previous content is deleted once the new one is attached
			if ((null != previousUDFile) && (previousUDFile instanceof UDFile))
				UDManager2.deleteUDFile((UDFile) previousUDFile, repository);

			// The attachment is bound to the file through a cast to PortalFile, so another IFile
			// implementation fails with a ClassCastException, which is wrapped.
			PortalAttachment portalAttachment = new PortalAttachment(this, contentNode);
			portalAttachment.setPortalFile((PortalFile) file);
			return portalAttachment;
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Opens the path as a stream and stores it under the given name.
	 */
	public IAttachment addAttachment(IFile file, String fileName, String fullPath) throws LibraryModuleException {

		try {
			return addAttachment(file, fileName, new FileInputStream(fullPath));
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Copies the attachment into a temporary "copy-*.tmp" file under the upload directory, marked
	 * for deletion on JVM exit, then attaches it from that path. If the temporary file cannot be
	 * created, fullPath stays null and opening it fails inside the delegate with a wrapped
	 * exception.
	 */
	public IAttachment addAttachment(IFile file, IAttachment attachment) throws LibraryModuleException {
		try {
			File tempFile = null;
			FileOutputStream output = null;
			String fullPath = null;
			try {
				tempFile = File.createTempFile("copy-", ".tmp", new File(Constants.UPLOAD_DIR));
				tempFile.deleteOnExit();
				fullPath = tempFile.getCanonicalPath();
				output = new FileOutputStream(tempFile);
				attachment.getContent(output);
			} catch (IOException ignore) {
				// Forget it if you cannot write the file
			} finally {
				StreamUtils.CloseSafe(output);
			}

			return addAttachment(file, attachment.getName(), fullPath);
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Wraps the document's single content node; a document without content gives a wrapper around
	 * null.
	 */
	public IAttachment getAttachment(IFile file, String fileName) throws LibraryModuleException {
		DocumentNode documentNode = (DocumentNode) file.getNativeObject();
		PortalAttachment portalAttachment = new PortalAttachment(this, documentNode.getContentNode());
		portalAttachment.setPortalFile((PortalFile) file);
		return portalAttachment;
	}

	/**
	 * Wraps the snapshot's native content as an attachment.
	 */
	public IAttachment getAttachment(IResourceHistory.ISnapshot snapshot) throws LibraryModuleException {
		return new SnapshotAttachment(this, (ContentSnapshot) snapshot.getNativeObject());
	}

	/**
	 * Always a one-item list, since a document carries a single content node.
	 */
	public Collection getAttachments(IFile file) throws LibraryModuleException {
		ArrayList arrAttachments = new ArrayList();
		arrAttachments.add(getAttachment(file, null));
		return arrAttachments;
	}

	/**
	 * The user is optional and stays null without a context user. The event is fired with a
	 * manager taken directly from JdoServiceAccess rather than this module's.
	 */
	public void fireDownloadHistoryEvent(IContext context, IFile file, String protocol) throws LibraryModuleException {
		User jdoUser = null;
		if ((context != null) && (context.getUser() != null)) {
			jdoUser = (User) context.getUser().getNativeObject();
		}

		DocumentNode node = (DocumentNode) file.getNativeObject();
		WebdriveServiceAccess.fireDownloadHistoryEvent(JdoServiceAccess.getPersistenceManager(), jdoUser, node, protocol);
	}

	/**
	 * Each call builds a new security controller bound to this module and the element.
	 */
	public ISecurityController getSecurityController(ISecuritySupport securitySupport) throws LibraryModuleException {
		return new PortalSecurityController(this, securitySupport);
	}

	/**
	 * The search controller overloads differ only in the connection source they pass on.
	 */
	public ISearchController getSearchController(IDataSourceReference reference) throws LibraryModuleException {
		return new PortalSearchController(this, reference);
	}

	public ISearchController getSearchController(IJdbcReference reference) throws LibraryModuleException {
		return new PortalSearchController(this, reference);
	}

	public ISearchController getSearchController(IConnectionDefinition connectionDefinition) throws LibraryModuleException {
		return new PortalSearchController(this, connectionDefinition);
	}

	public ISearchController getSearchController() throws LibraryModuleException {
		return new PortalSearchController(this);
	}

	/**
	 * Accepts an OID, a Long or a decimal String id and returns null for any other type. The same
	 * pattern is used by the library, folder, category and file getters below.
	 */
	public IResourceDefinition getResourceDefinition(Object object) throws LibraryModuleException {
		if (object instanceof OID) {
			DocumentDefinition documentDefinition = (DocumentDefinition) getPersistenceManager().getObjectById(object, true);
			return new PortalResourceDefinition(this, documentDefinition);
		}

		if (object instanceof Long) {
			DocumentDefinition documentDefinition = (DocumentDefinition) getPersistenceManager().getObjectById(new OID((Long) object), true);
			return new PortalResourceDefinition(this, documentDefinition);
		}

		if (object instanceof String) {
			DocumentDefinition documentDefinition = (DocumentDefinition) getPersistenceManager().getObjectById(new OID(new Long((String) object)), true);
			return new PortalResourceDefinition(this, documentDefinition);
		}

		return null;
	}

	/**
	 * Loads a data store by id. An id of another kind of object fails with a ClassCastException.
	 */
	public ILibrary getLibrary(Object object) throws LibraryModuleException {
		if (object instanceof OID) {
			DataStore dataStore = (DataStore) getPersistenceManager().getObjectById(object, true);
			return new PortalLibrary(this, dataStore);
		}

		if (object instanceof Long) {
			DataStore dataStore = (DataStore) getPersistenceManager().getObjectById(new OID((Long) object), true);
			return new PortalLibrary(this, dataStore);
		}

		if (object instanceof String) {
			DataStore dataStore = (DataStore) getPersistenceManager().getObjectById(new OID(new Long((String) object)), true);
			return new PortalLibrary(this, dataStore);
		}

		return null;
	}

	/**
	 * Loads a folder node by id. There is no right check, unlike the context-based lookups.
	 */
	public IFolder getFolder(Object object) throws LibraryModuleException {
		if (object instanceof OID) {
			FolderNode folderNode = (FolderNode) getPersistenceManager().getObjectById(object, true);
			return new PortalFolder(this, folderNode);
		}

		if (object instanceof Long) {
			FolderNode folderNode = (FolderNode) getPersistenceManager().getObjectById(new OID((Long) object), true);
			return new PortalFolder(this, folderNode);
		}

		if (object instanceof String) {
			FolderNode folderNode = (FolderNode) getPersistenceManager().getObjectById(new OID(new Long((String) object)), true);
			return new PortalFolder(this, folderNode);
		}

		return null;
	}

	/**
	 * Loads a category node by id in this manager.
	 */
	public ICategory getCategory(Object object) throws LibraryModuleException {
		if (object instanceof OID) {
			CategoryNode categoryNode = (CategoryNode) getPersistenceManager().getObjectById(object, true);
			return new PortalCategory(this, categoryNode);
		}

		if (object instanceof Long) {
			CategoryNode categoryNode = (CategoryNode) getPersistenceManager().getObjectById(new OID((Long) object), true);
			return new PortalCategory(this, categoryNode);
		}

		if (object instanceof String) {
			CategoryNode categoryNode = (CategoryNode) getPersistenceManager().getObjectById(new OID(new Long((String) object)), true);
			return new PortalCategory(this, categoryNode);
		}

		return null;
	}

	/**
	 * Loads a document node by id, with no read right check, unlike getFile with a context.
	 */
	public IFile getFile(Object object) throws LibraryModuleException {
		if (object instanceof OID) {
			DocumentNode documentNode = (DocumentNode) getPersistenceManager().getObjectById(object, true);
			return new PortalFile(this, documentNode);
		}

		if (object instanceof Long) {
			DocumentNode documentNode = (DocumentNode) getPersistenceManager().getObjectById(new OID((Long) object), true);
			return new PortalFile(this, documentNode);
		}

		if (object instanceof String) {
			DocumentNode documentNode = (DocumentNode) getPersistenceManager().getObjectById(new OID(new Long((String) object)), true);
			return new PortalFile(this, documentNode);
		}

		return null;
	}

	/**
	 * Splits the path at its last slash after dropping one trailing slash: "docs/2020/report.pdf"
	 * gives folder "docs/2020/" and file "report.pdf". A bare "a.txt" gives an empty folder path,
	 * which getFolderByPath resolves to null, so the method throws.
	 */
	public IFile getFileByPath(IContext context, ILibrary library, String _path) throws LibraryModuleException {
		String path = _path;

		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}

		int idx = path.lastIndexOf('/') + 1;
		String folderPath = path.substring(0, idx);
		String fileName = path.substring(idx);

		IFolder folder = getFolderByPath(context, library, folderPath);

		if (folder == null)
			throw new LibraryModuleException("Invalid argument, (folder) object " + "\"" + folderPath + "\" cannot be found looking for file \"" + fileName + "\"");

		return getFile(context, folder, fileName);
	}

	/**
	 * Walks the path one segment at a time. The first segment is resolved in the library, either
	 * as the root's own name or as a child of the root, and each later segment under the previous
	 * folder. An escaped slash is masked with a marker string before splitting and restored after,
	 * so "a\/b/c" yields the segments "a/b" then "c".
	 */
	public IFolder getFolderByPath(IContext context, ILibrary library, String _path) throws LibraryModuleException {
		String path = _path;

		if (!path.endsWith("/")) {
			path += "/";
		}

		// escaped slashes are masked so that they are not taken as separators
		path = StringUtils.replaceAll(path, "\\/", "\u00ef\u00bf\u00bd");

		StringTokenizer st = new StringTokenizer(path, "/");
		String token;

		// A path made only of slashes, such as "/", has no tokens and gives null.
		if (!st.hasMoreTokens())
			return null;

		IFolder cursorFolder = null;

		while (st.hasMoreTokens()) {
			token = st.nextToken();

			if (StringUtils.isNotEmpty(token)) {
				token = StringUtils.replaceAll(token, "\u00ef\u00bf\u00bd", "/");

				if (cursorFolder == null) {
					cursorFolder = getFolder(context, library, token);
				} else {
					cursorFolder = getFolder(context, cursorFolder, token);
				}
			}
		}
		return cursorFolder;
	}

	/**
	 * Uses the same splitting and escape handling as getFolderByPath. Each non-empty segment is
	 * looked up as a library of the organization and overwrites the previous result, so "a/b"
	 * returns the library named "b". Every segment's lookup still runs its read check.
	 */
	public ILibrary getLibraryByPath(IContext context, IOrganization organization, String _path) throws LibraryModuleException {
		String path = _path;

		if (!path.endsWith("/")) {
			path += "/";
		}

		// escaped slashes are masked so that they are not taken as separators
		path = StringUtils.replaceAll(path, "\\/", "\u00ef\u00bf\u00bd");

		StringTokenizer st = new StringTokenizer(path, "/");
		String token;

		if (!st.hasMoreTokens())
			return null;

		ILibrary cursorLibrary = null;

		while (st.hasMoreTokens()) {
			token = st.nextToken();

			if (StringUtils.isNotEmpty(token)) {
				token = StringUtils.replaceAll(token, "\u00ef\u00bf\u00bd", "/");

				cursorLibrary = getLibrary(context, organization, token);
			}
		}
		return cursorLibrary;
	}

	/**
	 * Returns a new transformer bound to this module on each call.
	 */
	public ITransformer getTransformer() throws LibraryModuleException {
		return new PortalResourceTransformer(this);
	}

	public Collection getFiles(IContext context, ICategory category) throws LibraryModuleException {
		return getFiles(context, category, false);
	}

	/**
	 * Finds files carrying the category through a query variable, ordered by name, keeping only
	 * readable ones. Deleted files are included only on request.
	 */
	public Collection getFiles(IContext context, ICategory category, boolean includeDeleted) throws LibraryModuleException {
		if (category == null)
			throw new LibraryModuleException("Invalid argument, (category) object is null");

		ArrayList arrFiles = new ArrayList();
		try {
			Query query = this.getPersistenceManager().newQuery(JDODocumentNode.class);
			if (includeDeleted) {
				query.setFilter("categories.contains(vCategory) && vCategory == pCategory");
			} else {
				query.setFilter("categories.contains(vCategory) && vCategory == pCategory && deleted == false");
			}
			query.declareVariables(JDOCategoryNode.class.getName() + " vCategory");
			query.declareParameters(JDOCategoryNode.class.getName() + " pCategory");
			query.setOrdering("name ascending");
			Collection result = (Collection) query.execute(category.getNativeObject());
			Iterator iterDocument = result.iterator();
			while (iterDocument.hasNext()) {
				PortalFile portalFile = new PortalFile(this, (DocumentNode) iterDocument.next());

				if (checkRights(context, portalFile, "read")) {
					arrFiles.add(portalFile);
				}
			}
			query.closeAll();
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
		return arrFiles;
	}

	/**
	 * Lists non-deleted files directly in the folder that the user may read.
	 */
	public Collection getFiles(IContext context, IFolder parent) throws LibraryModuleException {
		if (parent == null)
			throw new LibraryModuleException("Invalid argument, (parent) object is null");

		ArrayList arrFiles = new ArrayList();
		try {
			Query query = this.getPersistenceManager().newQuery(JDODocumentNode.class);
			query.setFilter("parent==pFolder && deleted == false");
			query.declareParameters("JDOFolderNode pFolder");
			query.declareImports("import com.galtefen.webdrive.jdo.beans.JDOFolderNode");
			Collection result = (Collection) query.execute(parent.getNativeObject());
			Iterator iterDocument = result.iterator();
			while (iterDocument.hasNext()) {
				PortalFile portalFile = new PortalFile(this, (DocumentNode) iterDocument.next());

				if (checkRights(context, portalFile, "read")) {
					arrFiles.add(portalFile);
				}
			}
			query.closeAll();
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
		return arrFiles;
	}

	/**
	 * Lists readable non-deleted files directly in the library root. Returns null for a non-JDO
	 * data store or a missing root.
	 */
	public Collection getFiles(IContext context, ILibrary library) throws LibraryModuleException {
		if (library == null)
			throw new LibraryModuleException("Invalid argument, (library) object is null");

		ArrayList arrFiles = new ArrayList();
		try {
			FolderNode jdoParent = null;
			DataStore datastore = (DataStore) library.getNativeObject();
			if (!(datastore instanceof JDODataStore))
				return null;

			jdoParent = datastore.getRootFolder();
			if (jdoParent == null) {
				return null;
			}

			Query query = this.getPersistenceManager().newQuery(JDODocumentNode.class);
			query.setFilter("parent==pFolder && deleted == false");
			query.declareParameters("JDOFolderNode pFolder");
			query.declareImports("import com.galtefen.webdrive.jdo.beans.JDOFolderNode");
			Collection result = (Collection) query.execute(jdoParent);
			Iterator iterDocument = result.iterator();
			while (iterDocument.hasNext()) {
				PortalFile portalFile = new PortalFile(this, (DocumentNode) iterDocument.next());

				if (checkRights(context, portalFile, "read")) {
					arrFiles.add(portalFile);
				}
			}
			query.closeAll();
		} catch (Exception e) {
			throw new LibraryModuleException(e);
		}
		return arrFiles;
	}

	/**
	 * Locks the file for the context user. A file that is already locked is refused, even by its
	 * owner, before the write right is checked. The user is loaded again in this manager so the
	 * lock references a bean of the same manager.
	 */
	public void checkOut(IContext context, IFile file) throws LibraryModuleException {
		if (context == null)
			throw new LibraryModuleException("The context argument is null.");

		if (file == null)
			throw new LibraryModuleException("The file argument is null.");

		DocumentNode documentNode = (DocumentNode) file.getNativeObject();

		Object oid = getPersistenceManager().getObjectId(context.getUser().getNativeObject());
		User jdoUser = (User) getPersistenceManager().getObjectById(oid, true);
		Lock lock = documentNode.getLock();
		if (lock != null) {
			throw new LibraryLockException("The file is already checked out by " + lock.getOwnerName());
		}

		if (!checkRights(context, file, "write")) {
			throw new LibrarySecurityException("No right to checkout file");
		}

		try {
			beginTransaction(this);

			lock = new JDOLock(jdoUser);
			documentNode.setModified(documentNode.getModified());
			documentNode.setLock(lock);
			commitTransaction(this);
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * Releases the lock if the caller owns it or is a system administrator. An unlocked file
	 * throws.
	 */
	public void undoCheckOut(IContext context, IFile file) throws LibraryModuleException {
		if (context == null)
			throw new LibraryModuleException("The context argument is null.");

		if (file == null)
			throw new LibraryModuleException("The file argument is null.");

		DocumentNode documentNode = (DocumentNode) file.getNativeObject();

		Object oid = getPersistenceManager().getObjectId(context.getUser().getNativeObject());
		User jdoUser = (User) getPersistenceManager().getObjectById(oid, true);

		Lock lock = documentNode.getLock();
		if (lock == null) {
			throw new LibraryModuleException("The file is not checked out.");
		}

		if (!jdoUser.equals(lock.getOwner()) && !context.getUser().isSysadmin()) {
			throw new LibraryLockException("The used context is not allowed to check in the file.");
		}

		try {
			beginTransaction(this);

			documentNode.removeLock();
			commitTransaction(this);
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
	}

	/**
	 * A file counts as checked out exactly when its document node has a lock.
	 */
	public boolean isCheckedOut(IContext context, IFile file) throws LibraryModuleException {
		if (context == null)
			throw new LibraryModuleException("The context argument is null.");

		if (file == null)
			throw new LibraryModuleException("The file argument is null.");

		DocumentNode documentNode = (DocumentNode) file.getNativeObject();
		return (documentNode.getLock() != null);
	}

	/**
	 * Returns the lock owner's directory user, or null when the file is unlocked.
	 */
	public IUser checkedOutBy(IContext context, IFile file) throws LibraryModuleException {
		if (context == null)
			throw new LibraryModuleException("The context argument is null.");

		if (file == null)
			throw new LibraryModuleException("The file argument is null.");

		DocumentNode documentNode = (DocumentNode) file.getNativeObject();
		Lock lock = documentNode.getLock();
		if (lock != null) {
			return ((User) lock.getOwner()).getEjbUser();
		}
		return null;
	}

	/**
	 * Only the lock owner may check in; there is no administrator exception here, unlike
	 * undoCheckOut. In one transaction the lock is removed and the user is recorded as the last
	 * modifier.
	 */
	public void checkIn(IContext context, IFile file) throws LibraryModuleException {
		if (context == null)
			throw new LibraryModuleException("The context argument is null.");

		if (file == null)
			throw new LibraryModuleException("The file argument is null.");

		DocumentNode documentNode = (DocumentNode) file.getNativeObject();

		Object oid = getPersistenceManager().getObjectId(context.getUser().getNativeObject());
		User jdoUser = (User) getPersistenceManager().getObjectById(oid, true);

		Lock lock = documentNode.getLock();
		if (lock != null) {
			if (lock.getOwner().equals(jdoUser)) {
				try {
					beginTransaction(this);

					documentNode.removeLock();

					documentNode.getNodeInformation().setModifiedBy(jdoUser);

					commitTransaction(this);
				} catch (Exception e) {
					rollbackTransaction(this);
					throw new LibraryModuleException(e);
				}
			} else {
				throw new LibraryModuleException("The used context is not allowed to check in the file.");
			}
		} else {
			throw new LibraryModuleException("The file is not checked out.");
		}
	}

	/**
	 * Wraps the data store the folder belongs to, with no right check.
	 */
	public ILibrary getLibrary(IContext context, IFolder folder) throws LibraryModuleException {
		DataStore dataNode = ((FolderNode) folder.getNativeObject()).getDataStore();
		return new PortalLibrary(this, dataNode);
	}

	public ILibrary getLibrary(IContext context, IFile file) throws LibraryModuleException {
		DataStore dataNode = ((DocumentNode) file.getNativeObject()).getDataStore();
		return new PortalLibrary(this, dataNode);
	}

	/**
	 * Returns null when the parent is not a folder node.
	 */
	public IFolder getParentFolder(IContext context, IFolder folder) throws LibraryModuleException {
		Node node = ((FolderNode) folder.getNativeObject()).getParent();
		if (node instanceof FolderNode)
			return new PortalFolder(this, (FolderNode) node);
		return null;
	}

	/**
	 * Returns null when the file's parent is not a folder node.
	 */
	public IFolder getParentFolder(IContext context, IFile file) throws LibraryModuleException {
		Node node = ((DocumentNode) file.getNativeObject()).getParent();
		if (node instanceof FolderNode)
			return new PortalFolder(this, (FolderNode) node);
		return null;
	}

	/**
	 * Collects ancestors nearest first until getParentFolder returns null, so for a/b/c starting
	 * at c the list is [b, a] followed by any further ancestors.
	 */
	public Collection getParentFolders(IContext context, IFolder folder) throws LibraryModuleException {
		ArrayList parentFolders = new ArrayList();
		IFolder parent = folder.getParentFolder();
		while (parent != null) {
			parentFolders.add(parent);

			parent = parent.getParentFolder();
		}
		return parentFolders;
	}

	/**
	 * Same walk starting from the file's own folder, which is the first element.
	 */
	public Collection getParentFolders(IContext context, IFile file) throws LibraryModuleException {
		ArrayList parentFolders = new ArrayList();
		IFolder parent = file.getParentFolder();
		while (parent != null) {
			parentFolders.add(parent);

			parent = parent.getParentFolder();
		}
		return parentFolders;
	}

	/**
	 * Copies the folder into the destination library's root under its own name.
	 */
	public IFolder copyTo(IContext context, IFolder folder, ILibrary dest, CopyOption... copyOptions) throws LibraryModuleException {
		Validate.notNull(folder);
		return copyTo(context, folder, folder.getName(), dest, copyOptions);
	}

	/**
	 * Resolves the destination library's root folder and copies there under the new name.
	 */
	public IFolder copyTo(IContext context, IFolder folder, String newName, ILibrary dest, CopyOption... copyOptions) throws LibraryModuleException {
		Validate.notNull(dest);
		final IFolder destFolder = getRootFolder(dest);

		return copyTo(context, folder, newName, destFolder, copyOptions);
	}

	public IFolder copyTo(IContext context, IFolder folder, IFolder dest, CopyOption... copyOptions) throws LibraryModuleException {
		// keep the folder name
		Validate.notNull(folder);
		return copyTo(context, folder, folder.getName(), dest, copyOptions);
	}

	/**
	 * Copies a folder tree within one library. With REPLACE_EXISTING, an existing same-name folder
	 * in the destination is reused and merged into; otherwise createFolder throws if the name is
	 * taken. Subfolders keep their names and are copied before the files, each with its own right
	 * checks, using the same options.
	 */
	public IFolder copyTo(IContext context, IFolder folder, String newName, IFolder dest, CopyOption... copyOptions) throws LibraryModuleException {
		Validate.notNull(context);
		Validate.notNull(folder);
		Validate.notNull(dest);
		Validate.notEmpty(newName);

		// copy into a different document space isn't possible
		if (!(dest.getLibrary().getId().equals(folder.getLibrary().getId()))) {
			throw new LibraryModuleException(getStaticString("wdr.error.impossible.to.copy.a.folder.in.a.different.document.space"));
		}

		if (!checkFoldersRights(context, dest, "write")) {
			throw new LibrarySecurityException(getStaticString("wdr.error.security.no.rights.to.create.folder.into.folder", folder.getName(), dest.getName()));
		}

		IFolder copiedFolder = null;
		if (ArrayUtils.contains(copyOptions, StandardCopyOption.REPLACE_EXISTING)) {
			copiedFolder = getFolder(context, dest, newName);
		}

		if (copiedFolder == null) {
			// the folder does not exists create it
			copiedFolder = createFolder(context, dest, newName);
		}

		// copy all the folders
		final Collection<IFolder> childrenFolder = getFolders(context, folder);
		for (final IFolder child : childrenFolder) {
			copyTo(context, child, copiedFolder, copyOptions);
		}

		// copy all the files
		final Collection<IFile> childerFiles = getFiles(context, folder);
		for (final IFile child : childerFiles) {
			copyTo(context, child, copiedFolder, copyOptions);
		}

		return copiedFolder;
	}

	/**
	 * Copies the file into the destination library's root under its own name.
	 */
	public IFile copyTo(IContext context, IFile file, ILibrary dest, CopyOption... copyOptions) throws LibraryModuleException {
		Validate.notNull(file);
		return copyTo(context, file, file.getName(), dest, copyOptions);
	}

	/**
	 * Resolves the destination library's root folder and copies there under the new name.
	 */
	public IFile copyTo(IContext context, IFile file, String newName, ILibrary dest, CopyOption... copyOptions) throws LibraryModuleException {
		Validate.notNull(dest);
		final IFolder folder = getRootFolder(dest);
		return copyTo(context, file, newName, folder, copyOptions);
	}

	/**
	 * Copies the file into the folder under its own name.
	 */
	public IFile copyTo(IContext context, IFile file, IFolder dest, CopyOption... copyOptions) throws LibraryModuleException {
		// keep the same file name
		Validate.notNull(file);
		return copyTo(context, file, file.getName(), dest, copyOptions);
	}

	/**
	 * Copies one file into a folder. With REPLACE_EXISTING, an existing file of that name is
	 * reused and its content replaced. Otherwise an empty file is created, which fails if the name
	 * is taken. Content, language, description, definition, property values and categories are
	 * copied in that order; each step commits separately.
	 */
	public IFile copyTo(IContext context, IFile file, String newName, IFolder dest, CopyOption... copyOptions) throws LibraryModuleException {
		Validate.notNull(context);
		Validate.notNull(file);
		Validate.notNull(dest);

		if (!checkFilesRights(context, dest, "write")) {
			throw new LibrarySecurityException(getStaticString("wdr.error.security.no.rights.to.write.file.into.folder", file.getName(), dest.getName()));
		}

		IFile copiedFile = null;
		if (ArrayUtils.contains(copyOptions, StandardCopyOption.REPLACE_EXISTING)) {
			copiedFile = getFile(context, dest, newName);
		}

		if (copiedFile == null) {
			// the file does not exists create it
			copiedFile = createFile(context, dest, newName, file.getDescription(), (InputStream) null);
		}

		try {
			// copy the attachment
			final IAttachment attachmentToDuplicate = (IAttachment) getAttachments(file).iterator().next();
			addAttachment(copiedFile, attachmentToDuplicate.getShortName(), attachmentToDuplicate.getInputStream());
		} catch (IOException e) {
			throw new LibraryModuleException(e);
		}

		// copy all the attributes
		copiedFile.setLanguage(file.getLanguage());
		copiedFile.setDescription(file.getDescription());
		copiedFile.setDefinition(file.getDefinition());

		if (file.getDefinition() != null) {
			for (final IProperty property : file.getDefinition().getProperties()) {
				copiedFile.setValue(property.getName(), file.getValue(property.getName()));
			}
		}

		// copy the categories
		addCategories(context, copiedFile, file.getCategories());
		return copiedFile;
	}

	/**
	 * Moves the folder into the library's root. The library name is used only in the error
	 * message.
	 */
	public boolean moveTo(IContext context, IFolder folder, ILibrary destLibrary) throws LibraryModuleException {
		final IFolder destFolder = getRootFolder(destLibrary);
		return moveTo(context, folder, destFolder, destLibrary.getName());
	}

	/**
	 * The destination folder's own name is passed only for the error message.
	 */
	public boolean moveTo(IContext context, IFolder folder, IFolder destFolder) throws LibraryModuleException {
		return moveTo(context, folder, destFolder, destFolder.getName());
	}

	/**
	 * Moves a folder under another folder of the same library, comparing library ids numerically
	 * when both are known. It requires the right to add folders to the destination and write on
	 * the moved folder. The destination is loaded again by object id inside the transaction before
	 * the node is re-attached there, and true is returned on success.
	 */
	private boolean moveTo(IContext context, IFolder folder, IFolder destFolder, String destFolderName) throws LibraryModuleException {
		Validate.notNull(context);
		Validate.notNull(folder);
		Validate.notNull(destFolder);

		if ((folder.getLibrary() != null) && (destFolder.getLibrary() != null) && (folder.getLibrary().getId().toLong().longValue() != destFolder.getLibrary().getId().toLong().longValue())) {
			throw new LibraryModuleException(getStaticString("wdr.error.impossible.to.move.a.folder.in.a.different.document.space"));
		}

		JDOFolderNode jdoFolderNode = (JDOFolderNode) destFolder.getNativeObject();
		String folderNodeId = JDOHelper.getObjectId(jdoFolderNode).toString();

		if (!checkFoldersRights(context, destFolder, "write")) {
			throw new LibrarySecurityException(getStaticString("wdr.error.security.no.rights.to.move.a.folder.into.folder", destFolderName));
		}

		if (!checkRights(context, folder, "write")) {
			throw new LibrarySecurityException(getStaticString("wdr.error.security.no.rights.to.move.folder", folder.getName()));
		}

		try {
			if (folderNodeId == null)
				return false;

			beginTransaction(this);
			Object oid = getPersistenceManager().newObjectIdInstance(JDONode.class, folderNodeId);
			FolderNode destNode = (FolderNode) this.getPersistenceManager().getObjectById(oid, true);

			WebdriveServiceAccess.addNode(getPersistenceManager(), destNode, (FolderNode) folder.getNativeObject());

			commitTransaction(this);
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
		return true;
	}

	/**
	 * Moves the file into the library's root folder, with overwrite handled as in the folder
	 * version.
	 */
	public boolean moveTo(IContext context, IFile file, ILibrary destLibrary, boolean bOverwrite) throws LibraryModuleException {
		return moveTo(context, file, getRootFolder(destLibrary), destLibrary.getName(), bOverwrite);
	}

	/**
	 * Moves the file into the folder. The folder's name is used only in messages.
	 */
	public boolean moveTo(IContext context, IFile file, IFolder destFolder, boolean bOverwrite) throws LibraryModuleException {
		return moveTo(context, file, destFolder, destFolder.getName(), bOverwrite);
	}

	/**
	 * Moves a file within one library after checking the right to add files to the destination and
	 * write on the file. With bOverwrite, an existing same-name file in the destination is deleted
	 * before the move transaction begins. A duplicate reported by the service is turned into the
	 * "already exist" message.
	 */
	private boolean moveTo(IContext context, IFile file, IFolder destFolder, String destFolderName, boolean bOverwrite) throws LibraryModuleException {
		Validate.notNull(context);
		Validate.notNull(file);
		Validate.notNull(destFolder);

		if ((file.getLibrary() != null) && (destFolder.getLibrary() != null) && (file.getLibrary().getId().toLong().longValue() != destFolder.getLibrary().getId().toLong().longValue())) {
			throw new LibraryModuleException(getStaticString("wdr.error.impossible.to.move.a.file.in.a.different.document.space"));
		}

		JDOFolderNode jdoFolderNode = (JDOFolderNode) destFolder.getNativeObject();
		String folderNodeId = JDOHelper.getObjectId(jdoFolderNode).toString();

		if (!checkFilesRights(context, destFolder, "write")) {
			throw new LibrarySecurityException(getStaticString("wdr.error.security.no.rights.to.move.file.into.folder", file.getName(), destFolderName));
		}

		if (!checkRights(context, file, "write")) {
			throw new LibrarySecurityException(getStaticString("wdr.error.security.no.rights.to.move.file", file.getName()));
		}

		// Overwrite , delete the old file if it exists
		if (bOverwrite) {
			IFile oldFile = getFile(context, destFolder, file.getName());

			if (oldFile != null) {
				oldFile.delete(context);
			}
		}

		try {
			if (folderNodeId == null)
				return false;

			beginTransaction(this);
			Object oid = getPersistenceManager().newObjectIdInstance(JDONode.class, folderNodeId);
			FolderNode destNode = (FolderNode) this.getPersistenceManager().getObjectById(oid, true);
			WebdriveServiceAccess.addNode(getPersistenceManager(), destNode, (DocumentNode) file.getNativeObject());

			commitTransaction(this);
		} catch (DuplicateEntryException dee) {
			rollbackTransaction(this);
			throw new LibraryModuleException(getStaticString("wdr.error.files.already.exist", file.getName()), dee);
		} catch (Exception e) {
			rollbackTransaction(this);
			throw new LibraryModuleException(e);
		}
		return true;
	}

	/**
	 * Resolves a protocol URI to a wrapper. URIs starting with "uril" go through ProtocolURIHelper
	 * and are then loaded again through the id-based getters in this manager. Any other URI uses
	 * the text after its last slash as id, so "x/y/123" loads "123". An unknown object type falls
	 * through to the helper's result cast to IProtocolSupport.
	 */
	public IProtocolSupport getElementByProtocolURI(String protocolURI) throws ModuleException {
		if (StringUtils.isEmpty(protocolURI))
			return null;

		try {
			if (protocolURI.startsWith("uril")) {
				Object nativeObject = ProtocolURIHelper.getResource(protocolURI);

				// A URI that resolves to nothing is logged and gives null rather than an
				// exception.
				if (nativeObject == null) {
					this.LOGGER.error("Unable to retrieve the element " + "by its protocol URI (" + protocolURI + ")");
					return null;
				}

				if (nativeObject instanceof CategoryNode) {
					return getCategory(((CategoryNode) nativeObject).getId());
				}

				if (nativeObject instanceof DocumentNode) {
					return getFile(((DocumentNode) nativeObject).getId());
				}

				if (nativeObject instanceof FolderNode) {
					return getFolder(((FolderNode) nativeObject).getId());
				}

				if (nativeObject instanceof DataStore) {
					return getLibrary(((DataStore) nativeObject).getId());
				}

				if (nativeObject instanceof DocumentDefinition) {
					return getResourceDefinition(((DocumentDefinition) nativeObject).getId());
				}
			} else {
				String id = org.apache.commons.lang.StringUtils.substringAfterLast(protocolURI, "/");
				Object nativeObject = JdoServiceAccess.getObject(getPersistenceManager(), id);

				if (nativeObject == null) {
					this.LOGGER.error("Unable to retrieve the element " + "by its protocol URI (" + protocolURI + ")");
					return null;
				}

				if (nativeObject instanceof CategoryNode) {
					return new PortalCategory(this, (CategoryNode) nativeObject);
				}

				if (nativeObject instanceof DocumentNode) {
					return new PortalFile(this, (DocumentNode) nativeObject);
				}

				if (nativeObject instanceof FolderNode) {
					return new PortalFolder(this, (FolderNode) nativeObject);
				}

				if (nativeObject instanceof DataStore) {
					return new PortalLibrary(this, (DataStore) nativeObject);
				}

				if (nativeObject instanceof DocumentDefinition) {
					return new PortalResourceDefinition(this, (DocumentDefinition) nativeObject);
				}
			}
		} catch (Exception ex) {
			throw new ModuleException(ex);
		}
		return (IProtocolSupport) ProtocolURIHelper.getResource(protocolURI);
	}

	/**
	 * Returns the root folder of the given library.
	 */
	public IFolder getRootFolder(ILibrary dest) {
		// Wraps the library's root folder; a null library or root is not checked here.
		return new PortalFolder(this, ((DataStore) dest.getNativeObject()).getRootFolder());
	}

	/**
	 * Without a context this defaults to file views.
	 */
	@Deprecated
	public IViewController getViewController() throws LibraryModuleException {
		return getViewController(IFile.class);
	}

	/**
	 * Defaults the viewed nature to files for the given context.
	 */
	public IViewController getViewController(IContext context) throws LibraryModuleException {
		return getViewController(context, IFile.class);
	}

	@Deprecated
	public IViewController getViewController(Class natureClass) throws LibraryModuleException {
		return new PortalLibraryViewController(this, natureClass);
	}

	public IViewController getViewController(IContext context, Class natureClass) throws LibraryModuleException {
		return new PortalLibraryViewController(this, context, natureClass);
	}

	/**
	 * Builds a view controller from a definition read from the stream, without a context.
	 */
	public IViewController getViewController(InputStream inputStream) throws LibraryModuleException {
		return new PortalLibraryViewController(this, inputStream);
	}

	/**
	 * Builds a view controller from a stream definition for the given context.
	 */
	public IViewController getViewController(IContext context, InputStream inputStream) throws LibraryModuleException {
		return new PortalLibraryViewController(this, context, inputStream);
	}

}
