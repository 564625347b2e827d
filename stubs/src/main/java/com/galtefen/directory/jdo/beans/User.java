// Stand-in for the legacy JDO user: the directory user whose JDO id it bears
package com.galtefen.directory.jdo.beans;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.host.Transactions;

import java.util.List;

public class User {

	private final long jdoId;

	public User(long jdoId) {
		this.jdoId = jdoId;
	}

	public long getJdoId() {
		return jdoId;
	}

	public boolean equals(Object obj) {
		return obj instanceof User && ((User) obj).jdoId == jdoId;
	}

	public int hashCode() {
		return Long.hashCode(jdoId);
	}

	public com.galtefen.vdoc.directory.domain.User getEjbUser() {
		Transactions.begin();
		try {
			List<?> users = Transactions.entityManager("VDocPersistence")
					.createQuery("SELECT u FROM UserEntity u WHERE u.jdoId = :jdoId").setParameter("jdoId", jdoId).getResultList();
			Transactions.commit();
			return users.isEmpty() ? null : (com.galtefen.vdoc.directory.domain.User) BaseDomain.getDomainObject((BaseEntity) users.get(0));
		} catch (RuntimeException e) {
			Transactions.rollback();
			throw e;
		}
	}
}
