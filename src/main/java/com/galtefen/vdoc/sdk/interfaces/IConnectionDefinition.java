package com.galtefen.vdoc.sdk.interfaces;

/**
 * A connection to an outside system, of the type T of its connector.
 */
public interface IConnectionDefinition<T> {

	/**
	 * A value of the connection by name; untyped, so callers cast it.
	 */
	public Object getValue(String name);
}
