package com.galtefen.vdoc.core.utils;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.DomainUtils;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.host.Transactions;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceTable;

import javax.persistence.PersistenceException;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;

public class EJBUtils {

	/**
	 * Rethrows a persistence error with the message of its deepest cause.
	 */
	public static void throwPersistenceException(PersistenceException e) {
		Throwable cause = e;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		throw new FatalException(cause.getMessage(), e);
	}

	/**
	 * @return the id of an entity
	 */
	public static Long getId(Object entity) {
		return (Long) Transactions.unit("VDocPersistence").getPersistenceUnitUtil().getIdentifier(entity);
	}

	/**
	 * @return the table of an entity class, of a domain class's entity; the resources' table for ResourceTable
	 */
	public static String getTableName(Class<?> type) {
		if (type == ResourceTable.class) {
			type = Resource.class;
		} else if (BaseDomain.class.isAssignableFrom(type)) {
			type = DomainUtils.getEntityClass(type);
		}
		return ((AbstractEntityPersister) Transactions.unit("VDocPersistence").unwrap(SessionFactoryImplementor.class).getMetamodel()
				.entityPersister(type)).getTableName();
	}
}
