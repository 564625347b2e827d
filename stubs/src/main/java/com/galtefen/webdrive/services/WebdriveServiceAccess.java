// Stand-in for the webdrive service: libraries, trash and moves of nodes, subscriptions, over the JDO store
package com.galtefen.webdrive.services;

import com.galtefen.commons.exceptions.DuplicateEntryException;
import com.galtefen.directory.jdo.beans.User;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.webdrive.jdo.beans.JDODataStore;
import com.galtefen.webdrive.jdo.beans.JDODocumentNode;
import com.galtefen.webdrive.jdo.beans.JDOFolderNode;
import com.galtefen.webdrive.jdo.beans.JDONode;
import com.galtefen.webdrive.om.CategoryNode;
import com.galtefen.webdrive.om.DataStore;
import com.galtefen.webdrive.om.DocumentNode;
import com.galtefen.webdrive.om.FolderNode;
import com.galtefen.webdrive.om.Node;
import com.galtefen.webdrive.subscription.jdo.beans.JDOSubscription;
import com.galtefen.webdrive.subscription.om.Subscription;

import java.io.File;
import java.util.Collection;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;
import javax.jdo.Transaction;

public class WebdriveServiceAccess {

	/** @return the folder of the libraries' contents */
	public static String getBasePath() {
		return new File(ConfigurationHelper.getString("services.WebdriveService.contentstore.path")).getAbsolutePath();
	}

	/** stores the library with its root folder, of the library's name */
	public static void addDataStore(PersistenceManager pm, JDODataStore dataStore) {
		JDOFolderNode root = new JDOFolderNode();
		root.setName(dataStore.getName());
		dataStore.setRootFolder(root);
		write(pm, () -> pm.makePersistent(dataStore));
	}

	/** puts the folder in the trash */
	public static void deleteFolderNode(PersistenceManager pm, FolderNode folder) {
		write(pm, () -> ((JDONode) folder).setDeleted(true));
	}

	/** puts the file in the trash */
	public static void deleteDocumentNode(PersistenceManager pm, DocumentNode document) {
		write(pm, () -> ((JDONode) document).setDeleted(true));
	}

	public static void restoreDeletedNode(PersistenceManager pm, Node node) {
		write(pm, () -> ((JDONode) node).setDeleted(false));
	}

	/** moves the folder or file into the folder, refused when one of the same name is there */
	public static void addNode(PersistenceManager pm, FolderNode folder, Node node) throws DuplicateEntryException {
		for (JDONode child : ((JDONode) folder).getNodes()) {
			if (child != node && !child.isDeleted() && child.getClass() == node.getClass() && child.getName().equalsIgnoreCase(node.getName())) {
				throw new DuplicateEntryException(node.getName() + " already exists in " + folder.getName());
			}
		}
		write(pm, () -> folder.addNode(node));
	}

	public static Subscription getSubscriptionByDataStore(PersistenceManager pm, DataStore dataStore, User owner) {
		Query query = pm.newQuery(JDOSubscription.class);
		query.setFilter("dataStore == pDataStore && owner == pOwner");
		query.declareParameters("JDODataStore pDataStore, User pOwner");
		Collection<?> result = (Collection<?>) query.execute(dataStore, owner);
		return result.isEmpty() ? null : (Subscription) result.iterator().next();
	}

	public static void addSubscription(PersistenceManager pm, Subscription subscription) {
		write(pm, () -> pm.makePersistent(subscription));
	}

	public static void deleteSubscription(PersistenceManager pm, Subscription subscription) {
		write(pm, () -> pm.deletePersistent(subscription));
	}

	public static boolean existSubscriptionByDocumentNodeAndOwner(PersistenceManager pm, DocumentNode node, User owner) {
		return existSubscription(pm, node, owner);
	}

	public static boolean existSubscriptionByFolderNodeAndOwner(PersistenceManager pm, FolderNode node, User owner) {
		return existSubscription(pm, node, owner);
	}

	public static boolean existSubscriptionByCategoryNodeAndOwner(PersistenceManager pm, CategoryNode node, User owner) {
		return existSubscription(pm, node, owner);
	}

	private static boolean existSubscription(PersistenceManager pm, Node node, User owner) {
		Subscription subscription = getSubscriptionByDataStore(pm, node.getDataStore(), owner);
		return subscription != null && subscription.getSubscriptionNodes().contains(node);
	}

	/** counts the download of the file */
	public static void fireDownloadHistoryEvent(PersistenceManager pm, User user, DocumentNode node, String protocol) {
		write(pm, () -> ((JDODocumentNode) node).download());
	}

	/** the deleted node out of its folder and out of the store */
	public static void removeDeletedNode(PersistenceManager pm, Node node) {
		write(pm, () -> {
			((JDONode) node.getParent()).removeNode(node);
			pm.deletePersistent(node);
		});
	}

	private static void write(PersistenceManager pm, Runnable change) {
		Transaction transaction = pm.currentTransaction();
		boolean own = !transaction.isActive();
		if (own) {
			transaction.begin();
		}
		try {
			change.run();
			if (own) {
				transaction.commit();
			}
		} catch (RuntimeException e) {
			if (own && transaction.isActive()) {
				transaction.rollback();
			}
			throw e;
		}
	}
}
