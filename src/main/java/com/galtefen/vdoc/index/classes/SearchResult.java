package com.galtefen.vdoc.index.classes;

import com.galtefen.vdoc.index.connectors.BaseConnector;

import java.util.Date;

/**
 * A hit of a search: the object found (or its attachment), its score from 0 to 100.
 *
 * @param <T> indexed object type
 */
public class SearchResult<T> {

	private final BaseConnector<T> connector;

	private final String parentId;

	private final String id;

	private final float score;

	private final Date lastIndexDate;

	public SearchResult(BaseConnector<T> connector, String id, float score, Date lastIndexDate) {
		this(connector, null, id, score, lastIndexDate);
	}

	public SearchResult(BaseConnector<T> connector, String parentId, String id, float score, Date lastIndexDate) {
		this.connector = connector;
		this.parentId = parentId;
		this.id = id;
		this.score = score;
		this.lastIndexDate = lastIndexDate;
	}

	public String getId() {
		return id;
	}

	/** the id of the object whose attachment was found, or null */
	public String getParentId() {
		return parentId;
	}

	public float getScore() {
		return score;
	}

	public Date getLastIndexDate() {
		return lastIndexDate;
	}

	/** the object found, or the object of the attachment found */
	public T getObject() {
		return connector.getObject(parentId != null ? parentId : id);
	}
}
