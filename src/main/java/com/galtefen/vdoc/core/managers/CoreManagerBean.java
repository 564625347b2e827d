/*
 * Stateless bean that serves persistence requests for two persistence units, and each method picks
 * one of them through getEntityManager from its dbName argument. Query methods build JPQL text
 * from entity simple names and caller-supplied field names, and run it with one positional
 * parameter. getLazyManyObject first looks in a tree cache of ids, then queries each mapped
 * sub-entity and merges the results, and finally writes ids back to that cache. The Hibernate
 * cache-clearing methods always work on vdocEm, whatever database the other calls used. Domain
 * lookups map a domain class to its entity class through DomainUtils, load the entity, and wrap it
 * with BaseDomain.getDomainObject.
 */
package com.galtefen.vdoc.core.managers;

import com.galtefen.commons.cache.TreeCacheHelper;
import com.galtefen.vdoc.core.base.BaseManager;
import com.galtefen.vdoc.core.classes.CorePreviousObjectUtils;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.DomainMapping;
import com.galtefen.vdoc.core.domain.DomainUtils;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.core.utils.EJBUtils;
import com.galtefen.vdoc.core.utils.HibernateUtils;
import com.galtefen.vdoc.persistence.entities.BaseEntity;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.MapUtils;
import com.galtefen.vdp.utils.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

@Stateless
public class CoreManagerBean extends BaseManager implements CoreManagerLocal, CoreManagerRemote {
	private static final long serialVersionUID = -4863210122908005204L;
	
	/**
	 * Used for every dbName except "VDocHisto", and always used by the clearHibernateCache
	 * methods.
	 */
	@PersistenceContext(unitName = "VDocPersistence")
	EntityManager vdocEm;
	
	@PersistenceContext(unitName = "VDocHisto")
    EntityManager histoEm;


	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object initializeLazyFields(String dbName, Class<?> entityClass, Long entityId) {
		// For entityClass Order and id 5 this runs "select o from Order o fetch all properties
		// where o.id = ?1" with 5, and getSingleResult throws if no row or several rows match.
		return getEntityManager(dbName).createQuery(
				"select o from " + entityClass.getSimpleName()
				+ " o fetch all properties where o.id = ?1 ").setParameter(1, entityId).getSingleResult();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void refresh(String dbName, Object o) {
		getEntityManager(dbName).refresh(o);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void flush(String dbName, boolean clearCache, Class<?> entityClass) {
		EntityManager em = getEntityManager(dbName);
		// EntityManager.flush requires a transaction, so outside one pending changes stay queued
		// and a following clear discards them.
		if (TransactionHelper.isTransactionActive()) {
			em.flush();
		}
		if (clearCache)
			em.clear();
		// Removes the tree cache region named after the class's simple name under the same prefix
		// that clearCache drops as a whole.
		if (clearCache && entityClass != null)
			TreeCacheHelper.removeCache("com/galtefen/ejb3/" + entityClass.getSimpleName());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object forceEntityReload(String dbName, Class<?> entityClass, Long id) {
		EntityManager em = getEntityManager(dbName);
		// Evicts the second-level cache entry for this id through the Hibernate session factory,
		// so find goes to the database unless the instance is already managed in this persistence
		// context.
		Session s = (Session) em.getDelegate();
		SessionFactory sf = s.getSessionFactory();
		sf.getCache().evictEntity(entityClass.getName(), id);
		return em.find(entityClass, id);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean contains(String dbName, Object object) {
		EntityManager em = getEntityManager(dbName);
		return em.contains(object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getLazySingleObject(String dbName, Class<?> entityClass, Serializable entity) {
		return HibernateUtils.getLazySingleObject(entityClass, entity, getEntityManager(dbName));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<?> executeQuery(String dbName, String ejbql,
			Map<String, Object> parameters) {
		// -1 for both arguments means no paging.
		return executeQuery(dbName, ejbql,parameters,-1,-1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<?> executeQuery(String dbName, String ejbql, Map<String, Object> parameters,
			int firstResult, int maxRows) {
		Query query = createQuery(getEntityManager(dbName), ejbql, parameters);
		// Only -1 skips paging, so 0 still calls setFirstResult, and other negative values reach
		// JPA, which rejects them.
		if (firstResult != -1) {
			query.setFirstResult(firstResult);
		}
		if (maxRows != -1) {
			query.setMaxResults(maxRows);
		}

		try {
			return query.getResultList();
		} catch (PersistenceException e) {
			EJBUtils.throwPersistenceException(e);
		}
		// Reached only if EJBUtils.throwPersistenceException returns instead of throwing.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getLazyManyObject(String dbName, Class<?> entityClass,
			Class<?> targetEntityClass, Serializable targetEntity,
			String fieldName, String mapKey, boolean manyToMany,
			String mapCacheKey, String entityCacheKey) {
		// A cache hit holds ids, as written by convertToCachedCollection, and each id is reloaded
		// with find against entityClass.
		if (mapCacheKey != null) {
			Object cache = TreeCacheHelper.getCacheObject(mapCacheKey,
					entityCacheKey);
			if (cache != null) {
				return convertFromCachedCollection(dbName, entityClass, cache);
			}
		}

		Object ret = null;
		// When entityClass has mapped sub-entity classes, each one is queried on its own and the
		// results are merged, so an empty list of sub-entities gives an empty list or map.
		List<Class<?>> subEntities = (List) DomainMapping.mappedEntityMapping
				.get(entityClass);
		if (subEntities == null) {
			ret = getLazyManyInternal(dbName, entityClass, targetEntityClass,
					targetEntity, fieldName, mapKey, manyToMany);
		} else {
			// Same shape rule as getLazyManyInternal: an empty mapKey gives a list, otherwise a
			// map, so the per-sub-entity results can be merged. Equal map keys from different
			// sub-entities keep the later one.
			if (StringUtils.isEmpty(mapKey)) {
				ret = new ArrayList<Object>();
			} else {
				ret = new HashMap<Object, Object>();
			}
			for (Class<?> subEntity : subEntities) {
				Object derivableResult = getLazyManyInternal(dbName, subEntity,
						targetEntityClass, targetEntity, fieldName, mapKey,
						manyToMany);
				if (ret instanceof Map) {
					MapUtils.cast(ret, Object.class, Object.class).putAll(
							MapUtils.cast(derivableResult, Object.class,
									Object.class));
				} else {
					CollectionUtils.cast(ret, Object.class).addAll(
							CollectionUtils.cast(derivableResult, Object.class));
				}
			}

		}
		// Only ids are cached, so for entities with ids 3 and 7 the list [3, 7] is stored.
		if (mapCacheKey != null) {
			TreeCacheHelper.putCacheObject(mapCacheKey, entityCacheKey,
					convertToCachedCollection(ret));
		}
		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getLazyManyInternal(String dbName, Class<?> entityClass,
			Class<?> targetEntityClass, Serializable targetEntity,
			String fieldName, String mapKey, boolean manyToMany) {
		String query = null;
		// For many-to-many the collection field is read from the target row. Otherwise the rows of
		// entityClass whose field points at the target are selected, so Order with fieldName
		// customer gives "from Order o where o.customer = ?1".
		if (manyToMany) {
			query = getLazyManyToManyQuery(targetEntityClass, fieldName);
		} else {
			query = getLazyOneToManyQuery(entityClass, fieldName);
		}
		Object ret = null;
		List<?> result = getEntityManager(dbName).createQuery(query)
				.setParameter(1, targetEntity).getResultList();
		if (StringUtils.isEmpty(mapKey)) {
			ret = result;
		} else {
			Map<Object, Object> map = null;
			try {
				// The getter is looked up on entityClass by "get" plus mapKey passed through
				// firstLetterCaps. Any reflection failure, including a missing getter, ends in
				// FatalException.
				Method getMapKey = entityClass.getMethod("get"
						+ StringUtils.firstLetterCaps(mapKey));
				map = new HashMap<Object, Object>();
				for (Object entity : result) {
					// Entities with equal key values overwrite each other, so the map can hold
					// fewer entries than the query returned.
					map.put(getMapKey.invoke(entity), entity);
				}
			} catch (Exception e) {
				throw new FatalException(e);
			}
			ret = map;
		}
		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<?> getObjectsContainingObject(String dbName, Class<?> entityClass,
                    Serializable targetEntity, String fieldName) {
        // MEMBER OF needs fieldName to name a collection-valued path of entityClass.
        String query = "from " + entityClass.getSimpleName() + " o where ?1 MEMBER OF o." + fieldName;
        return getEntityManager(dbName).createQuery(query)
					.setParameter(1, targetEntity).getResultList();
	}

	/**
	 * Converts a cached collection of ids back to a collection of entities
	 * 
	 * @param dbName
	 * @param targetEntity
	 * @param cachedCollection
	 */
	private Object convertFromCachedCollection(String dbName, Class<?> targetEntity,
			Object cachedCollection) {
		// Map form: String keys with Long ids. Ids whose entity is no longer found are dropped, so
		// the result can be smaller than the cached map.
		if (cachedCollection instanceof Map) {
			Map<String, Long> cachedMap = MapUtils.cast(cachedCollection);
			Map<String, Object> ret = new HashMap<String, Object>();
			for (Map.Entry<String, Long> entry : cachedMap.entrySet()) {
				Object entity = getEntityManager(dbName).find(targetEntity, entry.getValue());
				if (entity != null) {
					ret.put(entry.getKey(), entity);
				}
			}
			return ret;
		}
		Collection<Object> ret = null;
		// A cached Set comes back as a HashSet, and any other collection comes back as an
		// ArrayList.
		if (cachedCollection instanceof Set) {
			ret = new HashSet<Object>();
		} else {
			ret = new ArrayList<Object>();
		}
		for (Long id : CollectionUtils.cast(cachedCollection, Long.class)) {
			Object entity = getEntityManager(dbName).find(targetEntity, id);
			if (entity != null) {
				ret.add(entity);
			}
		}

		return ret;
	}

	/**
	 * Converts a collection to a cached collection
	 * 
	 * @param collection
	 */
	private Serializable convertToCachedCollection(Object collection) {
		// Mirrors convertFromCachedCollection: each entity is replaced by its id from
		// EJBUtils.getId, and a Set keeps set semantics.
		if (collection instanceof Map) {
			Map<String, Object> map = MapUtils.cast(collection);
			HashMap<String, Long> ret = new HashMap<String, Long>();
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				ret.put(entry.getKey(), EJBUtils.getId(entry.getValue()));
			}
			return ret;
		}
		Collection<Long> ret = null;
		if (collection instanceof Set) {
			ret = new HashSet<Long>();
		} else {
			ret = new ArrayList<Long>();
		}
		// Anything that is neither a Map nor a Collection fails this cast with ClassCastException.
		for (Object entity : (Collection) collection) {
			ret.add(EJBUtils.getId(entity));
		}
		return (Serializable) ret;
	}

	/**
	 * Gets the query for one to many relations
	 * 
	 * @param entityClass
	 * @param fieldName
	 */
	private String getLazyOneToManyQuery(Class<?> entityClass, String fieldName) {
		return "from " + entityClass.getSimpleName() + " o where o."+ fieldName + " = ?1";
	}

	/**
	 * Gets the query for many to many relations
	 * 
	 * @param targetEntityClass
	 * @param fieldName
	 */
	private String getLazyManyToManyQuery(Class<?> targetEntityClass,
			String fieldName) {
		return "select o." + fieldName + " from "+ targetEntityClass.getSimpleName()
				+ " o where o = ?1";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Object getEntityObject(String dbName, Class<?> entityClass, Object entityId) {
		// The id goes through the inherited getEJBKey before find.
		return getEntityManager(dbName).find(entityClass, getEJBKey(entityId));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public BaseDomain getDomainObject(String dbName, Class<?> domainClass, Object domainId) {
		Class<?> entityClass = DomainUtils.getEntityClass(domainClass);
		// A domain class without a mapped entity class yields null instead of an exception.
		if (entityClass == null)
			return null;
		return (BaseDomain) BaseDomain.getDomainObject(getEntityObject(dbName, entityClass, domainId));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public BaseDomain getDetachedDomainObject(String dbName, Class<?> domainClass, Long domainId) {
		Class<?> entityClass = DomainUtils.getEntityClass(domainClass);
		if (entityClass == null)
			return null;
		// An entity already held by CorePreviousObjectUtils is used first. Otherwise a clone of
		// the found entity is used, so the managed instance is not the one handed back.
		Object previousEntity = CorePreviousObjectUtils.getPreviousEntity(dbName, entityClass, domainId);
		try {
			if (previousEntity == null)
				previousEntity = ((BaseEntity) getEntityObject(dbName, entityClass, domainId)).clone();
		} catch (CloneNotSupportedException e) {
			throw new FatalException(e);
		}
		return (BaseDomain) BaseDomain.getDomainObject(previousEntity);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void clearCache() {
		// Clears the Hibernate cache for every mapped domain class, then drops the whole
		// "com/galtefen/ejb3" tree cache region.
		for (Class<?> domainClass : DomainMapping.domainMapping.values()) {
			clearHibernateCache(domainClass);
		}
		TreeCacheHelper.removeCache("com/galtefen/ejb3");
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void clearHibernateCache(Class<?> domainClass) {
		Class<?> entityClass = DomainUtils.getEntityClass(domainClass);
		// Passes a null id, while the other two overloads skip the call when the id is null.
		if (entityClass != null)
			HibernateUtils.clearCache(vdocEm, entityClass, null);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void clearHibernateCache(BaseDomain domain) {
		Class<?> entityClass = DomainUtils.getEntityClass(domain
				.getClass());
		// The domain id is converted with toLong before it is passed to HibernateUtils.
		if (entityClass != null && domain.getId() != null)
			HibernateUtils.clearCache(vdocEm, entityClass, domain.getId()
					.toLong());
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void clearHibernateCache(Class<?> domainClass, Long domainId) {
		Class<?> entityClass = DomainUtils.getEntityClass(domainClass);
		if (entityClass != null && domainId != null)
			HibernateUtils.clearCache(vdocEm, entityClass, domainId);

	}
	
	private EntityManager getEntityManager(String dbName){
	    // Exact, case-sensitive match, so null or any other name selects vdocEm.
	    if("VDocHisto".equals(dbName)) {
	        return histoEm;
	    }
	    return vdocEm;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public void setFlushMode(String dbName, boolean flush) {
		EntityManager em = getEntityManager(dbName);
		// Pending changes are flushed before switching to COMMIT mode, so nothing queued under
		// AUTO is left unwritten. From then on the context is flushed only at commit.
		if (!flush) {
			em.flush();
			em.setFlushMode(FlushModeType.COMMIT);
		} else {
			// Turning automatic flush back on first clears the persistence context, detaching
			// everything it held, and then returns to AUTO mode. MANDATORY makes the caller supply
			// the transaction that flush needs.
			em.clear();
			em.setFlushMode(FlushModeType.AUTO);
		}
	}


}
