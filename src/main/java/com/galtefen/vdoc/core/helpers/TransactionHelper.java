package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdoc.host.Transactions;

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

	public static void setTransactionTimeout(int seconds) {
	}
}
