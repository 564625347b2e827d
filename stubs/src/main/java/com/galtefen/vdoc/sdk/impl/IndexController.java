// Stand-in for the SDK's controller of a search index: the Lucene index of 023 over the documents its declaration names
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.commons.filters.FilterGroup;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.index.classes.SearchResult;
import com.galtefen.vdoc.index.connectors.ChildAttachment;
import com.galtefen.vdoc.index.connectors.VDocConnector;
import com.galtefen.vdoc.index.indexers.LuceneIndexer;
import com.galtefen.vdoc.index.xml.Index;
import com.galtefen.vdoc.sdk.interfaces.IIndexController;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdp.resource.domain.Resource;
import com.thoughtworks.xstream.XStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IndexController implements IIndexController {

	private static final Map<String, Index> INDEXES = new ConcurrentHashMap<String, Index>();

	private final IModule module;

	private final String indexEngineId;

	private final LuceneIndexer<Resource> indexer;

	public IndexController(IModule module, String indexEngineId) {
		this.module = module;
		this.indexEngineId = indexEngineId;
		Index index = INDEXES.get(indexEngineId);
		if (index == null) {
			throw new VDocException("No index " + indexEngineId);
		}
		this.indexer = new LuceneIndexer<Resource>(new VDocConnector(index), index);
	}

	/**
	 * Declares the indexes of an <indexes> file
	 */
	@SuppressWarnings("unchecked")
	public static void load(InputStream in) {
		XStream xstream = new XStream();
		xstream.allowTypes(new Class[] { ArrayList.class, Index.class });
		xstream.processAnnotations(Index.class);
		xstream.alias("indexes", ArrayList.class);
		for (Index index : (List<Index>) xstream.fromXML(in)) {
			INDEXES.put(index.getName(), index);
		}
	}

	public String getIndexEngineId() {
		return indexEngineId;
	}

	public void reindex() {
		indexer.reindex();
	}

	public void incrementalIndex(Date lastIndexDate) {
		indexer.incrementalIndex(lastIndexDate);
	}

	public void index(Resource resource) {
		indexer.indexObject(resource);
	}

	/** removes the document and its attachments from the index */
	public void delete(Resource resource) {
		for (ChildAttachment child : indexer.getConnector().getChildAttachment(resource)) {
			indexer.indexDelete(child.getId());
		}
		indexer.indexDelete(indexer.getConnector().getId(resource));
	}

	public List<SearchResult<Resource>> search(FilterGroup filters, String sortBy, boolean sortAsc) {
		return indexer.search(filters, sortBy, sortAsc, null);
	}

	public int getNbIndexedDocuments() {
		return indexer.getNbIndexedDocuments();
	}
}
