// Stand-in for the application server's transaction manager: one JPA transaction per unit, bound to the thread.
package com.galtefen.vdoc.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.RollbackException;
import javax.persistence.TransactionRequiredException;

public class Transactions {

	private static final Map<String, EntityManagerFactory> UNITS = new HashMap<>();

	private static final ThreadLocal<State> CURRENT = new ThreadLocal<>();

	private static final ThreadLocal<Map<String, EntityManager>> READERS = new ThreadLocal<>();

	private static class State {
		int depth;
		boolean rollbackOnly;
		final Map<String, EntityManager> managers = new LinkedHashMap<>();
		final List<Runnable> afterCommit = new ArrayList<>();
	}

	public static void addUnit(String unitName, EntityManagerFactory factory) {
		UNITS.put(unitName, factory);
	}

	/** the unit's factory, for the stores that keep their own entity manager (the legacy JDO store) */
	public static EntityManagerFactory unit(String unitName) {
		return UNITS.get(unitName);
	}

	public static boolean isActive() {
		return CURRENT.get() != null;
	}

	public static void begin() {
		State state = CURRENT.get();
		if (state == null) {
			state = new State();
			CURRENT.set(state);
		}
		state.depth++;
	}

	/** ends a (nested) transaction; the outermost one commits, or rolls back when marked so */
	public static void commit() {
		State state = current();
		if (--state.depth > 0) {
			return;
		}
		CURRENT.remove();
		end(state, !state.rollbackOnly);
		if (state.rollbackOnly) {
			throw new RollbackException("The transaction was marked for rollback");
		}
		state.afterCommit.forEach(Runnable::run);
	}

	/** runs the work once the thread's transaction has committed, not at all on a rollback */
	public static void afterCommit(Runnable work) {
		current().afterCommit.add(work);
	}

	public static void rollback() {
		State state = current();
		state.rollbackOnly = true;
		if (--state.depth > 0) {
			return;
		}
		CURRENT.remove();
		end(state, false);
	}

	/** rolls back, whatever its depth, the transaction that a request left open on its thread; its depth and units, or null when none was open */
	public static String rollbackLeftOpen() {
		State state = CURRENT.get();
		if (state == null) {
			return null;
		}
		CURRENT.remove();
		end(state, false);
		return "depth " + state.depth + ", units " + state.managers.keySet();
	}

	public static void setRollbackOnly() {
		current().rollbackOnly = true;
	}

	/** the entity manager of the unit in the thread's transaction */
	public static EntityManager entityManager(String unitName) {
		State state = current();
		return state.managers.computeIfAbsent(unitName, name -> {
			EntityManager entityManager = UNITS.get(name).createEntityManager();
			entityManager.getTransaction().begin();
			return entityManager;
		});
	}

	/** opens the entity managers that a bean call without a transaction reads through; false when open already */
	public static boolean openReaders() {
		if (READERS.get() != null) {
			return false;
		}
		READERS.set(new HashMap<>());
		return true;
	}

	public static void closeReaders() {
		READERS.get().values().forEach(EntityManager::close);
		READERS.remove();
	}

	/** an entity manager for a bean field: each call goes to the unit's manager of the current transaction */
	public static EntityManager entityManagerProxy(String unitName) {
		return (EntityManager) Proxy.newProxyInstance(Transactions.class.getClassLoader(),
				new Class<?>[] { EntityManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("toString")) {
						return "EntityManager[" + unitName + "]";
					}
					try {
						Map<String, EntityManager> readers = READERS.get();
						return method.invoke(isActive() || readers == null ? entityManager(unitName)
								: readers.computeIfAbsent(unitName, name -> UNITS.get(name).createEntityManager()), args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	private static State current() {
		State state = CURRENT.get();
		if (state == null) {
			throw new TransactionRequiredException("No transaction is active");
		}
		return state;
	}

	private static void end(State state, boolean commit) {
		RuntimeException failure = null;
		for (EntityManager entityManager : state.managers.values()) {
			try {
				if (commit && failure == null) {
					entityManager.getTransaction().commit();
				} else if (entityManager.getTransaction().isActive()) {
					entityManager.getTransaction().rollback();
				}
			} catch (RuntimeException e) {
				failure = e;
			} finally {
				entityManager.close();
			}
		}
		if (failure != null) {
			throw failure;
		}
	}
}
