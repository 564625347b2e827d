package com.galtefen.vdoc.core.domain;

public class DomainUtils {

	/**
	 * @return the entity class of a domain class (a.b.domain.X -&gt; a.b.entities.XEntity), null when there is none
	 */
	public static Class<?> getEntityClass(Class<?> domainClass) {
		if (!BaseDomain.class.isAssignableFrom(domainClass)) {
			return null;
		}
		try {
			Class<?> entityClass = Class.forName(domainClass.getName().replace(".domain.", ".entities.") + "Entity");
			DomainMapping.domainMapping.put(entityClass, domainClass);
			return entityClass;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
