package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdoc.core.modification.ModificationTracer;
import com.galtefen.vdoc.host.Transactions;

import javax.persistence.EntityManager;

/**
 * The thread's transaction, as the application server holds it.
 */
public class TransactionHelper {

	private static final ThreadLocal<ModificationTracer> MODIFICATION_TRACER = new ThreadLocal<ModificationTracer>();

	public static boolean isTransactionActive() {
		return Transactions.isActive();
	}

	public static void beginTransaction() {
		Transactions.begin();
	}

	public static void commitTransaction() {
		Transactions.commit();
	}

	public static void rollbackTransaction() {
		Transactions.rollback();
	}

	/**
	 * @return the entity manager of the unit VDocPersistence in the thread's transaction
	 */
	public static EntityManager getEntityManager() {
		return Transactions.entityManager("VDocPersistence");
	}

	/**
	 * @return the tracer told of the saves and deletes of the thread, or null
	 */
	public static ModificationTracer getModificationTracer() {
		return MODIFICATION_TRACER.get();
	}

	public static void setModificationTracer(ModificationTracer modificationTracer) {
		MODIFICATION_TRACER.set(modificationTracer);
	}

	/**
	 * The embedded transactions have no time limit.
	 */
	public static void setTransactionTimeout(int seconds) {
	}
}
