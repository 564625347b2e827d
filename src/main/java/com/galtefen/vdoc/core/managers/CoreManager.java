package com.galtefen.vdoc.core.managers;

import com.galtefen.vdoc.core.domain.BaseDomain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Entity access and cache control, chosen per database. Every method that loads, queries,
 * refreshes or flushes takes dbName first to pick the entity manager to use. The clearCache and
 * clearHibernateCache methods take no dbName, so they cannot be limited to one database. Id types
 * differ: most lookups take a Long, while getEntityObject and getDomainObject accept any Object,
 * so only those two can be given a key of another type.
 */
public interface CoreManager {

	/**
	 * Effectue le rechargement d'une entity.
	 * 
	 * @return une nouvelle reference sur cet objet
	 */
	Object initializeLazyFields(String dbName, Class<?> entityClass, Long entityId);

	/**
	 * Rafrachit les informations contenues dans cet objet depuis la base de
	 * donnes.
	 */
	void refresh(String dbName, Object o);

	/**
	 * Flushes the entity manager.
	 */
	void flush(String dbName, boolean clearCache, Class<?> entityClass);

	/**
	 * Force the reload of an object from database.
	 * 
	 * @param entityClass
	 *            Class of the object to reload
	 * @param oid
	 *            Object's ID
	 */
	Object forceEntityReload(String dbName, Class<?> entityClass, Long oid);

	/**
	 * Unlike the lookups, this takes the instance itself rather than a class and id, checked
	 * within the database named by dbName.
	 */
	boolean contains(String dbName, Object object);

	/**
	 * Forces Hibernate to load a lazy one to one field
	 */
	Object getLazySingleObject(String dbName, Class<?> entityClass, Serializable entity);

	/**
	 * Executes an EJBQL query, and returns the corresponding list with the
	 * corresponding entities
	 * 
	 * @param dbName
	 *            Database whose entity manager is used
	 * @param ejbql
	 *            EJB QL Query
	 * @param parameters
	 *            Parameters to inject
	 */
	List<?> executeQuery(String dbName, String ejbql, Map<String, Object> parameters);

	/**
	 * Executes an EJBQL query, and returns the corresponding list with the
	 * corresponding entities
	 * 
	 * @param dbName
	 *            Database whose entity manager is used
	 * @param ejbql
	 *            EJB QL Query
	 * @param parameters
	 *            Parameters to inject
	 */
	List<?> executeQuery(String dbName, String ejbql, Map<String, Object> parameters, int firstResult, int maxRows);

	/**
	 * Gets a list of objects referenced by using a one to many or many to many
	 * relation
	 * 
	 * @param entityClass
	 *            Class for the related entity
	 * @param targetEntityClass
	 *            Class for the transient entity
	 * @param mapKey
	 *            property used as key when the result is a map
	 * @param manyToMany
	 *            true for a many to many relation
	 */
	Object getLazyManyObject(String dbName, Class<?> entityClass, Class<?> targetEntityClass, Serializable targetEntity,
			String fieldName, String mapKey, boolean manyToMany, String mapCacheKey, String entityCacheKey);

	/**
	 * Gets a list of objects referenced by using a one to many or many to many
	 * relation
	 * 
	 * @param entityClass
	 *            Class for the related entity
	 * @param targetEntityClass
	 *            Class for the transient entity
	 * @param mapKey
	 *            property used as key when the result is a map
	 * @param manyToMany
	 *            true for a many to many relation
	 */
	Object getLazyManyInternal(String dbName, Class<?> entityClass, Class<?> targetEntityClass, Serializable targetEntity,
			String fieldName, String mapKey, boolean manyToMany);

	
	/**
	 * Gets the objects that contain the target entity, related to the indicated entityClass
	 */
	List<?> getObjectsContainingObject(String dbName, Class<?> entityClass, Serializable targetEntity,
                    String fieldName);

	/**
	 * Retrieves the entity from the entity manager
	 */
	Object getEntityObject(String dbName, Class<?> entityClass, Object entityId);

	/**
	 * Retrieves a domain object from Id
	 */
	BaseDomain getDomainObject(String dbName, Class<?> domainClass, Object domainId);

	/**
	 * Retrieves a detached domain object from Id
	 */
	BaseDomain getDetachedDomainObject(String dbName, Class<?> domainClass, Long domainId);

	/**
	 * Clears hibernate cache for all domains
	 */
	void clearCache();

	/**
	 * Clears hibernate cache for a given domain
	 */
	void clearHibernateCache(Class<?> domainClass);

	/**
	 * Clears hibernate cache for a given domain object
	 */
	void clearHibernateCache(BaseDomain domain);

	/**
	 * Clears hibernate cache for a given domain and id
	 */
	void clearHibernateCache(Class<?> domainClass, Long domainId);

	/**
	 * Enables or disables the automatic flush mode
	 * 
	 * @param flush
	 *            Enable flush mode or not
	 */
	void setFlushMode(String dbName, boolean flush);
}
