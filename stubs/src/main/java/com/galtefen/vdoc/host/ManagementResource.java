// Stand-in for a JBoss management resource (the MBeans the application server registers): attributes read from the running program.
package com.galtefen.vdoc.host;

import java.lang.management.ManagementFactory;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ManagementResource implements DynamicMBean {

	private final Map<String, Supplier<Object>> readers = new LinkedHashMap<>();

	private final Map<String, Object> values = new LinkedHashMap<>();

	/** an attribute computed at each read */
	public ManagementResource reader(String name, Supplier<Object> reader) {
		readers.put(name, reader);
		return this;
	}

	/** an attribute that is kept and may be written */
	public ManagementResource value(String name, Object value) {
		values.put(name, value);
		return this;
	}

	public void register(String objectName) throws JMException {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName(objectName);
		if (server.isRegistered(name)) {
			server.unregisterMBean(name);
		}
		server.registerMBean(this, name);
	}

	@Override
	public Object getAttribute(String attribute) throws AttributeNotFoundException {
		if (readers.containsKey(attribute)) {
			return readers.get(attribute).get();
		}
		if (values.containsKey(attribute)) {
			return values.get(attribute);
		}
		throw new AttributeNotFoundException(attribute);
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		if (!values.containsKey(attribute.getName())) {
			throw new AttributeNotFoundException(attribute.getName());
		}
		values.put(attribute.getName(), attribute.getValue());
	}

	@Override
	public AttributeList getAttributes(String[] attributes) {
		AttributeList list = new AttributeList();
		for (String attribute : attributes) {
			try {
				list.add(new Attribute(attribute, getAttribute(attribute)));
			} catch (AttributeNotFoundException e) {
				// left out of the list, as an MBean server does
			}
		}
		return list;
	}

	@Override
	public AttributeList setAttributes(AttributeList attributes) {
		AttributeList list = new AttributeList();
		for (Attribute attribute : attributes.asList()) {
			try {
				setAttribute(attribute);
				list.add(attribute);
			} catch (AttributeNotFoundException e) {
				// left out of the list, as an MBean server does
			}
		}
		return list;
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) {
		// Only attributes are served, so any operation of a JBoss management resource fails here.
		throw new UnsupportedOperationException(actionName);
	}

	@Override
	public MBeanInfo getMBeanInfo() {
		Map<String, Object> all = new LinkedHashMap<>(values);
		readers.keySet().forEach(name -> all.put(name, null));
		// Every attribute is typed java.lang.Object, whatever its value's class, and only kept
		// values are writable.
		MBeanAttributeInfo[] attributes = all.keySet().stream()
				.map(name -> new MBeanAttributeInfo(name, "java.lang.Object", name, true, values.containsKey(name), false))
				.toArray(MBeanAttributeInfo[]::new);
		return new MBeanInfo(getClass().getName(), "JBoss management resource", attributes, null, null, null);
	}
}
