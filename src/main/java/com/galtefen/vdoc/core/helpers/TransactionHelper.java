package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdoc.host.Transactions;

/**
 * The transaction of the current thread (nested begin/commit: the outermost commit commits).
 */
public class TransactionHelper {

	public static void beginTransaction() {
		Transactions.begin();
	}

	public static void commitTransaction() {
		Transactions.commit();
	}

	public static void rollbackTransaction() {
		Transactions.rollback();
	}

	public static boolean isTransactionActive() {
		return Transactions.isActive();
	}

	/**
	 * The embedded transactions have no time limit.
	 */
	public static void setTransactionTimeout(int seconds) {
	}
}
