// Stand-in for the legacy JDO store: persistence managers over JPA (unit VDocPersistence) for the webdrive objects, their
// JDOQL filters read as JPQL; the directory's users and organizations found by their JDO id
package com.galtefen.vdocportal.services.jdo;

import com.galtefen.directory.jdo.beans.Organization;
import com.galtefen.directory.jdo.beans.User;
import com.galtefen.vdoc.host.Transactions;
import com.galtefen.vdocportal.components.ud.jdo.beans.UDFile;
import com.galtefen.webdrive.jdo.beans.JDODataStore;
import com.galtefen.webdrive.jdo.beans.JDODocumentDefinition;
import com.galtefen.webdrive.jdo.beans.JDOList;
import com.galtefen.webdrive.jdo.beans.JDONode;
import com.galtefen.webdrive.subscription.jdo.beans.JDOSubscription;
import com.triactive.jdo.store.OID;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;
import javax.jdo.Transaction;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.StateInterrogation;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.TypedQuery;

public class JdoServiceAccess {

	/** the classes of the store's objects, found by id in this order */
	private static final List<Class<?>> CLASSES = Arrays.asList(JDONode.class, JDODataStore.class, UDFile.class,
			JDODocumentDefinition.class, JDOList.class, JDOSubscription.class);

	/** the open persistence managers and their entity managers */
	private static final Map<PersistenceManager, EntityManager> OPEN = Collections.synchronizedMap(new WeakHashMap<>());

	static {
		// JDOHelper.getObjectId and getPersistenceManager of the store's objects
		JDOImplHelper.getInstance().addStateInterrogation(proxy(StateInterrogation.class, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getObjectId":
				return objectId(args[0]);
			case "getPersistenceManager":
				synchronized (OPEN) {
					return OPEN.entrySet().stream().filter(open -> open.getValue().contains(args[0])).map(Map.Entry::getKey)
							.findFirst().orElse(null);
				}
			default:
				return null;
			}
		}));
	}

	/**
	 * @return a new persistence manager of the store, with its own entity manager until it is closed
	 */
	public static PersistenceManager getPersistenceManager() {
		EntityManager[] entityManager = new EntityManager[1];
		boolean[] closed = new boolean[1];
		PersistenceManager[] pm = new PersistenceManager[1];
		pm[0] = proxy(PersistenceManager.class, (proxy, method, args) -> {
			if (entityManager[0] == null && !method.getName().matches("close|isClosed|equals|hashCode|toString")) {
				entityManager[0] = Transactions.unit("VDocPersistence").createEntityManager();
				OPEN.put(pm[0], entityManager[0]);
			}
			EntityManager em = entityManager[0];
			switch (method.getName()) {
			case "getObjectById":
				// An id with no object gives null here, unlike JDO, whose getObjectById throws
				// JDOObjectNotFoundException.
				return find(em, args[0]);
			case "getObjectId":
				return CLASSES.stream().anyMatch(type -> type.isInstance(args[0])) ? objectId(args[0]) : args[0];
			case "newObjectIdInstance":
				return new OID(Long.parseLong(String.valueOf(args[1])));
			case "makePersistent":
				if (!em.contains(args[0])) {
					em.persist(args[0]);
				}
				return args[0];
			case "deletePersistent":
				em.remove(args[0]);
				return null;
			case "newQuery":
				return query(em, (Class<?>) args[0]);
			case "currentTransaction":
				return transaction(em.getTransaction());
			case "isClosed":
				return closed[0];
			case "close":
				closed[0] = true;
				if (em != null) {
					OPEN.remove(proxy);
					// Closing with an active transaction rolls it back here, unlike JDO, whose
					// close throws JDOUserException instead.
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					em.close();
				}
				return null;
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return "JDO store";
			// Only the methods above work. Every other PersistenceManager method, such as fetch
			// plans, detaching or extents, throws.
			default:
				throw new UnsupportedOperationException("JDO store: " + method.getName());
			}
		});
		return pm[0];
	}

	/**
	 * @return the object of the JDO id, null for none
	 */
	public static Object getObject(PersistenceManager pm, String id) {
		return pm.getObjectById(new OID(Long.parseLong(id)), true);
	}

	private static Object find(EntityManager em, Object id) {
		if (id instanceof User || id instanceof Organization) {
			return id;
		}
		long value = ((OID) id).longValue();
		for (Class<?> type : CLASSES) {
			Object object = em.find(type, value);
			if (object != null) {
				return object;
			}
		}
		User user = new User(value);
		return user.getEjbUser() == null ? null : user;
	}

	private static Object objectId(Object object) {
		Object id = CLASSES.stream().anyMatch(type -> type.isInstance(object))
				? Transactions.unit("VDocPersistence").getPersistenceUnitUtil().getIdentifier(object) : null;
		return id == null ? null : new OID((Long) id);
	}

	private static Transaction transaction(EntityTransaction transaction) {
		return proxy(Transaction.class, (proxy, method, args) -> {
			switch (method.getName()) {
			case "begin":
				transaction.begin();
				return null;
			case "commit":
				transaction.commit();
				return null;
			case "rollback":
				transaction.rollback();
				return null;
			case "isActive":
				return transaction.isActive();
			default:
				throw new UnsupportedOperationException("JDO transaction: " + method.getName());
			}
		});
	}

	/** a JDOQL query: its filter (fields, declared parameters, ==, &&, ||, toLowerCase(), contains(), null) read as JPQL */
	private static Query query(EntityManager em, Class<?> type) {
		Map<String, String> declarations = new HashMap<>();
		return proxy(Query.class, (proxy, method, args) -> {
			switch (method.getName()) {
			case "setFilter":
			case "declareParameters":
			case "setOrdering":
				declarations.put(method.getName(), (String) args[0]);
				return null;
			// Imports and variables are ignored, so a declared variable only works through the
			// contains(...) && variable == parameter form that execute rewrites to MEMBER OF.
			case "declareImports":
			case "declareVariables":
			case "closeAll":
				return null;
			case "execute":
				return execute(em, type, declarations, args == null ? new Object[0] : args);
			default:
				throw new UnsupportedOperationException("JDO query: " + method.getName());
			}
		});
	}

	private static List<?> execute(EntityManager em, Class<?> type, Map<String, String> declarations, Object[] values) {
		List<String> parameters = new ArrayList<>();
		for (String declaration : declarations.getOrDefault("declareParameters", "").split(",")) {
			parameters.add(declaration.trim().substring(declaration.trim().lastIndexOf(' ') + 1));
		}
		String filter = declarations.getOrDefault("setFilter", "1 = 1")
				.replaceAll("(\\w+)\\.contains\\((\\w+)\\) && \\2 == (\\w+)", "$3 MEMBER OF $1")
				.replaceAll("(\\w+)\\.toLowerCase\\(\\)", "LOWER($1)").replaceAll("(\\w+)\\s*==\\s*null", "$1 IS NULL")
				.replace("==", "=").replace("!=", "<>").replace("&&", "AND").replace("||", "OR");
		Matcher words = Pattern.compile("\\b[a-z]\\w*\\b").matcher(filter);
		StringBuffer jpql = new StringBuffer("SELECT x FROM " + type.getSimpleName() + " x WHERE ");
		while (words.find()) {
			String word = words.group();
			words.appendReplacement(jpql, parameters.contains(word) ? ":" + word : word.matches("true|false") ? word : "x." + word);
		}
		words.appendTail(jpql);
		if (declarations.containsKey("setOrdering")) {
			jpql.append(" ORDER BY x.").append(declarations.get("setOrdering").replace(" ascending", " ASC").replace(" descending", " DESC"));
		}
		TypedQuery<?> query = em.createQuery(jpql.toString(), type);
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			query.setParameter(parameters.get(i), value instanceof User ? (Object) ((User) value).getJdoId()
					: value instanceof Organization ? (Object) ((Organization) value).getJdoId() : value);
		}
		return query.getResultList();
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(JdoServiceAccess.class.getClassLoader(), new Class<?>[] { type }, handler);
	}
}
