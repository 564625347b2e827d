// Stand-in for the platform's trigger service: calls the triggers registered for a class on the events of its objects.
package com.galtefen.vdoc.messaging.services;

import com.galtefen.vdoc.engine.domain.QueueEvent;
import com.galtefen.vdoc.messaging.helpers.TriggerHelper;
import com.galtefen.vdoc.messaging.triggers.xml.Trigger;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ejb.Singleton;

@Singleton
public class TriggerService {

	private final Map<Class<?>, List<Object>> triggers = new ConcurrentHashMap<Class<?>, List<Object>>();

	public void register(Class<?> type, Object trigger) {
		triggers.computeIfAbsent(type, key -> new CopyOnWriteArrayList<Object>()).add(trigger);
	}

	/**
	 * Calls the method named as the event, with the object and the parameters, on each trigger registered for the
	 * object's class or a superclass; triggers without it are skipped. Events are always run at once here.
	 */
	public void triggerEvent(IContext context, Object object, String event, boolean immediately,
			Serializable[] parameters) {
		Object[] arguments = new Object[parameters.length + 1];
		arguments[0] = object;
		System.arraycopy(parameters, 0, arguments, 1, parameters.length);
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			for (Object trigger : triggers.getOrDefault(type, List.of())) {
				for (Method method : trigger.getClass().getMethods()) {
					if (method.getName().equals(event) && method.getParameterCount() == arguments.length
							&& method.getParameterTypes()[0].isInstance(object) && !method.isBridge()) {
						invoke(trigger, method, arguments);
						break;
					}
				}
			}
		}
	}

	/**
	 * Calls the event's method of the trigger declared under the name with the context, the object and the
	 * parameters.
	 */
	public void fireEventImmediately(IContext context, QueueEvent queueEvent, Object object, String event, String triggerName,
			Serializable[] parameters) {
		Trigger declaration = TriggerHelper.getTriggerByName(triggerName);
		Object trigger;
		try {
			trigger = Class.forName(declaration.getClassName()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create the trigger " + triggerName, e);
		}
		Object[] arguments = new Object[parameters.length + 2];
		arguments[0] = context;
		arguments[1] = object;
		System.arraycopy(parameters, 0, arguments, 2, parameters.length);
		for (Method method : trigger.getClass().getMethods()) {
			if (method.getName().equals(event) && method.getParameterCount() == arguments.length
					&& method.getParameterTypes()[0] == IContext.class) {
				invoke(trigger, method, arguments);
				return;
			}
		}
		throw new IllegalStateException("The trigger " + triggerName + " has no event " + event);
	}

	private static void invoke(Object trigger, Method method, Object[] arguments) {
		try {
			method.invoke(trigger, arguments);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
