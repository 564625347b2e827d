// Stand-in for the platform's lock cache: the locks open documents hold on resources, by session, with their expiry
package com.galtefen.vdp.lock.cache;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LockCache {

	private static final class Lock {

		final String sessionId;

		final User user;

		final Collection<Property> properties;

		long expires;

		Lock(String sessionId, User user, Collection<Property> properties, long expires) {
			this.sessionId = sessionId;
			this.user = user;
			this.properties = properties == null ? new ArrayList<Property>() : new ArrayList<Property>(properties);
			this.expires = expires;
		}
	}

	/** the locks of each resource, by resource key */
	private static final Map<Long, Collection<Lock>> LOCKS = new ConcurrentHashMap<Long, Collection<Lock>>();

	/** seconds a lock lives unless refreshed */
	public static long getLockDelay() {
		return org.apache.turbine.services.resources.TurbineResources.getInt("com.galtefen.vdp.lock.delay", 300);
	}

	public static void lock(String sessionId, User user, Resource resource, Collection<Property> properties) {
		lock(sessionId, user, resource, properties, getLockDelay());
	}

	public static synchronized void lock(String sessionId, User user, Resource resource, Collection<Property> properties, long delay) {
		unlock(sessionId, resource, properties);
		LOCKS.computeIfAbsent(resource.getKey(), key -> new ArrayList<Lock>()).add(new Lock(sessionId, user, properties, System.currentTimeMillis() + delay * 1000));
	}

	public static synchronized void refreshLock(String sessionId, Resource resource, Collection<Property> properties, long delay) {
		for (Lock lock : locks(resource)) {
			if (lock.sessionId.equals(sessionId)) {
				lock.expires = System.currentTimeMillis() + delay * 1000;
			}
		}
	}

	public static synchronized void unlock(String sessionId, Resource resource, Collection<Property> properties) {
		cleanSessionLock(resource, sessionId);
	}

	public static synchronized void cleanSessionLock(Resource resource, String sessionId) {
		locks(resource).removeIf(lock -> lock.sessionId.equals(sessionId));
	}

	/** the users of other sessions holding a live lock on the resource (on one of the properties, or on it all) */
	public static synchronized Collection<User> getOtherUserThatLock(Resource resource, String sessionId, Collection<Property> properties) {
		Collection<User> users = new LinkedHashSet<User>();
		for (Iterator<Lock> it = locks(resource).iterator(); it.hasNext();) {
			Lock lock = it.next();
			if (lock.expires < System.currentTimeMillis()) {
				it.remove();
			} else if (!lock.sessionId.equals(sessionId)
					&& (properties == null || properties.isEmpty() || lock.properties.isEmpty() || lock.properties.stream().anyMatch(properties::contains))) {
				users.add(lock.user);
			}
		}
		return users;
	}

	public static synchronized long getLockExpiry(Resource resource, String sessionId) {
		return locks(resource).stream().filter(lock -> lock.sessionId.equals(sessionId)).mapToLong(lock -> lock.expires).findFirst().orElse(0);
	}

	private static Collection<Lock> locks(Resource resource) {
		return resource == null || resource.getKey() == null ? new ArrayList<Lock>() : LOCKS.computeIfAbsent(resource.getKey(), key -> new ArrayList<Lock>());
	}
}
