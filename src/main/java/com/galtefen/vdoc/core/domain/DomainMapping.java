package com.galtefen.vdoc.core.domain;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The domain classes of the entity classes met so far, and the entity classes sharing a mapped superclass.
 */
public class DomainMapping {

	/** entity class -> domain class */
	public static final Map<Class<?>, Class<?>> domainMapping = new ConcurrentHashMap<>();

	/** mapped superclass -> its entity classes */
	public static final Map<Class<?>, List<Class<?>>> mappedEntityMapping = new ConcurrentHashMap<>();
}
