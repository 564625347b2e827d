// Stand-in for the application server's EJB container: creates each session bean once, fills its resources and runs its calls in transactions.
package com.galtefen.vdoc.host;

import com.galtefen.vdoc.VDocManagers;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.EJBTransactionRequiredException;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.ejb.TimerService;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.persistence.PersistenceContext;

public class EjbContainer {

	private final List<Object> beans = new ArrayList<>();

	public void deploy() throws ReflectiveOperationException {
		// Each bean class gets a single instance that every caller shares, including @Stateful and
		// @RequestScoped classes, unlike an EJB container or CDI, which create one per client or
		// per request.
		for (Class<? extends Annotation> kind : List.of(Stateless.class, Singleton.class, Stateful.class, ApplicationScoped.class, RequestScoped.class)) {
			for (Class<?> type : ClassIndex.annotatedWith(kind)) {
				Object bean = type.getDeclaredConstructor().newInstance();
				beans.add(bean);
				VDocManagers.register(type, bean);
				Set<Class<?>> interfaces = new LinkedHashSet<>();
				for (Class<?> t = type; t != null; t = t.getSuperclass()) {
					for (Class<?> i : t.getInterfaces()) {
						interfaces.add(i);
						interfaces.addAll(List.of(i.getInterfaces()));
					}
				}
				Object proxy = transactional(bean, interfaces.toArray(new Class<?>[0]));
				interfaces.forEach(i -> VDocManagers.register(i, proxy));
			}
		}
		for (Object bean : beans) {
			inject(bean);
		}
	}

	/** the beans' @PostConstruct, then the @Startup schedulers' start() */
	public void start() throws ReflectiveOperationException {
		for (Object bean : beans) {
			callAnnotated(bean, PostConstruct.class);
		}
		for (Object bean : beans) {
			if (bean.getClass().isAnnotationPresent(Startup.class)) {
				try {
					bean.getClass().getMethod("start").invoke(bean);
				} catch (NoSuchMethodException e) {
					// a startup bean without a scheduler's start
				}
			}
		}
	}

	public void undeploy() throws ReflectiveOperationException {
		for (Object bean : beans) {
			callAnnotated(bean, PreDestroy.class);
		}
	}

	/** a proxy whose calls run as their transaction attribute says */
	public static Object transactional(Object bean, Class<?>[] interfaces) {
		return Proxy.newProxyInstance(bean.getClass().getClassLoader(), interfaces, (proxy, method, args) -> {
			try {
				return invoke(bean, bean.getClass().getMethod(method.getName(), method.getParameterTypes()), args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	/** SUPPORTS runs in the caller's transaction or none (reading through entity managers of the call), the others in one when none is open */
	private static Object invoke(Object bean, Method method, Object[] args) throws ReflectiveOperationException {
		TransactionAttribute attribute = method.getAnnotation(TransactionAttribute.class);
		if (attribute != null && attribute.value() == TransactionAttributeType.MANDATORY && !Transactions.isActive()) {
			throw new EJBTransactionRequiredException(method.getName() + " requires a transaction");
		}
		// Only MANDATORY and SUPPORTS are read. REQUIRES_NEW joins the caller's transaction, and
		// NEVER and NOT_SUPPORTED run in one, unlike EJB, which would start a new transaction,
		// refuse the caller's or suspend it.
		boolean supports = attribute != null && attribute.value() == TransactionAttributeType.SUPPORTS;
		boolean owner = !Transactions.isActive() && !supports;
		boolean reader = !Transactions.isActive() && supports && Transactions.openReaders();
		if (owner) {
			Transactions.begin();
		}
		try {
			Object result = method.invoke(bean, args);
			if (owner) {
				Transactions.commit();
			}
			return result;
		} catch (InvocationTargetException e) {
			if (owner) {
				Transactions.rollback();
			}
			throw e;
		} finally {
			if (reader) {
				Transactions.closeReaders();
			}
		}
	}

	private void inject(Object bean) throws IllegalAccessException {
		for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				Object value = null;
				if (field.isAnnotationPresent(PersistenceContext.class)) {
					String unitName = field.getAnnotation(PersistenceContext.class).unitName();
					value = Transactions.entityManagerProxy(unitName.isEmpty() ? "VDocPersistence" : unitName);
				} else if (field.isAnnotationPresent(Resource.class) && field.getType() == TimerService.class) {
					value = new HostTimerService(bean);
				} else if (field.isAnnotationPresent(EJB.class) || field.isAnnotationPresent(Inject.class)) {
					value = VDocManagers.get(field.getType());
				}
				if (value != null) {
					field.setAccessible(true);
					field.set(bean, value);
				}
			}
		}
	}

	private static void callAnnotated(Object bean, Class<? extends Annotation> annotation)
			throws ReflectiveOperationException {
		for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.isAnnotationPresent(annotation)) {
					method.setAccessible(true);
					invoke(bean, method, new Object[0]);
				}
			}
		}
	}
}
