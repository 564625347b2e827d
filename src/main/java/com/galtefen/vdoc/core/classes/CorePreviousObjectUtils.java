package com.galtefen.vdoc.core.classes;

import com.galtefen.vdoc.host.Transactions;

import javax.persistence.EntityManager;

public class CorePreviousObjectUtils {

	/**
	 * @return the entity as last committed, outside the changes of the running transaction (null when it is not
	 *         stored yet)
	 */
	public static Object getPreviousEntity(String dbName, Class<?> entityClass, Long id) {
		EntityManager em = Transactions.unit("VDocHisto".equals(dbName) ? dbName : "VDocPersistence").createEntityManager();
		try {
			return em.find(entityClass, id);
		} finally {
			em.close();
		}
	}
}
