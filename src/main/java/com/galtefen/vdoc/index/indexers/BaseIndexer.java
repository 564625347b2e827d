/*
 * Base of an index engine. It holds the connector that reads objects and the index declaration
 * that names the index and its fields, and it puts the index files in a folder named after the
 * index below the configured index.system.path. Subclasses implement clearing, deletion, full and
 * incremental reindexing, single-object indexing, search and optimization. Through
 * getValuesToIndex they get each declared field's value for an object.
 */
package com.galtefen.vdoc.index.indexers;

import com.galtefen.commons.filters.FilterGroup;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.index.classes.SearchResult;
import com.galtefen.vdoc.index.connectors.BaseConnector;
import com.galtefen.vdoc.index.xml.Index;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An index engine: the objects of a connector, indexed under the folder index.system.path/<index name>.
 *
 * @param <T> indexed object type
 */
public abstract class BaseIndexer<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This field and the declaration below are transient, so neither is written when the indexer
	 * is serialized, and a deserialized instance holds null in both.
	 */
	private final transient BaseConnector<T> connector;

	private final transient Index indexDefinition;

	public BaseIndexer(BaseConnector<T> connector, Index indexDefinition) {
		this.connector = connector;
		this.indexDefinition = indexDefinition;
	}

	public BaseConnector<T> getConnector() {
		return connector;
	}

	public Index getIndexDefinition() {
		return indexDefinition;
	}

	public File getIndexPath() {
		return new File(ConfigurationHelper.getString("index.system.path"), indexDefinition.getName());
	}

	/**
	 * @return the values of the index's fields for the object
	 */
	protected Map<String, Object> getValuesToIndex(T object) {
		// A linked map keeps the declaration's field order. A field listed twice keeps only its
		// last value.
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (String field : indexDefinition.getFields()) {
			values.put(field, connector.getFieldValue(object, field));
		}
		return values;
	}

	public abstract void clearIndex();

	public abstract void deleteIndex();

	public abstract void indexDelete(String idToUnindex);

	public abstract void reindex();

	public abstract void incrementalIndex(Date lastIndexDate);

	public abstract void indexObject(T objToIndex);

	public abstract List<SearchResult<T>> search(FilterGroup filterGroup, String sortBy, boolean sortAsc, String language);

	public abstract void optimizeIndex();
}
