package com.galtefen.vdoc.index.connectors;

import java.util.Collection;
import java.util.Date;

/**
 * What an indexer reads from the objects it indexes.
 *
 * @param <T> indexed object type
 */
public abstract class BaseConnector<T> {

	public abstract String getId(T object);

	public abstract T getObject(String id);

	/** the language of the object's texts, which picks the analyzer */
	public abstract String getLanguage(T object);

	public abstract Object getFieldValue(T object, String fieldName);

	public abstract Collection<ChildAttachment> getChildAttachment(T object);

	/** the value a field takes in the document of a child attachment */
	public abstract Object getChildFieldValue(ChildAttachment child, String fieldName, T parent);

	public abstract Collection<T> getAllObjectsToIndex(int start, int offset);

	public abstract Collection<T> getLastObjectsToIndex(Date lastIndexDate);
}
