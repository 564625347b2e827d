/*
 * Keeps a Lucene index on disk in step with the objects a connector supplies, and answers filtered
 * searches over it. Indexing turns each object into one document keyed by ID, plus one document
 * per child attachment that also carries PARENT_ID, after deleting earlier copies by those terms.
 * Field values become unanalyzed strings; numbers are encoded by LuceneNumberHandler so that
 * string order follows numeric order. Searching compiles a nested FilterGroup recursively into
 * BooleanQuery clauses, runs it on a fresh IndexSearcher and maps each hit to a SearchResult with
 * a 0 to 100 score. Per-language analyzers live in one static map shared by all instances and are
 * built lazily from configuration.
 */
package com.galtefen.vdoc.index.indexers;

import com.galtefen.commons.filters.Filter;
import com.galtefen.commons.filters.FilterGroup;
import com.galtefen.commons.filters.PropertyFilter;
import com.galtefen.commons.utils.ISOAccentRemover;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.index.system.engine.lucene.LockedIndexWriter;
import com.galtefen.index.system.engine.lucene.LockedIndexWriterFactory;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.index.classes.SearchResult;
import com.galtefen.vdoc.index.connectors.BaseConnector;
import com.galtefen.vdoc.index.connectors.ChildAttachment;
import com.galtefen.vdoc.index.connectors.VDocConnector;
import com.galtefen.vdoc.index.xml.Index;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldCollector;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * 
 * Index implementation on Lucene
 *
 * @param <T> indexed object type
 */
public class LuceneIndexer<T> extends BaseIndexer<T> {


	private final static long serialVersionUID = 7964728263701910931L;


	private final static Logger LOG = Logger.getLogger(LuceneIndexer.class);

	/**
	 * Maximum field length handed to the writer factory each time a writer is opened; it is read
	 * from configuration once per instance and falls back to 10000.
	 */
	private final int defaultMaxFieldLength = ConfigurationHelper.getInt("index.system.lucene.default.max.field.length", 10000);

	/**
	 * ID field
	 */
	public static final String FIELD_ID = "ID";

	/**
	 * Parent ID field
	 */
	public static final String FIELD_PARENT_ID = "PARENT_ID";

	/**
	 * Last indexation date field
	 */
	public static final String FIELD_LAST_INDEX_DATE = "LAST_INDEX_DATE";

	/**
	 * index date format
	 */
	public static final String INDEX_DATE_FORMAT = "yyyyMMddHHmmss";


	/**
	 * Analyzers by language
	 */
	protected static volatile Map<String, Analyzer> analyzers;

	/**
	 * Constructor
	 */
	public LuceneIndexer(BaseConnector<T> provider, Index indexDefinition) {
		super(provider, indexDefinition);
	}

	/**
	 * Empties the index with deleteAll but keeps the index folder, so later writers and readers
	 * still find an index there. An IOException is only logged, so callers such as reindex go on
	 * indexing.
	 */
	@Override
	public void clearIndex() {
		LOG.debug("clearing index in index path  :"+getIndexPath());
		try (LockedIndexWriter indexWriter = openIndexWriter(getIndexPath())) {
			indexWriter.getIndexWriter().deleteAll();
		} catch (IOException e) {
			LOG.error("an exception occured while clearing index  for indexpath "+getIndexPath(), e);
		}

	}

	/**
	 * Unlike clearIndex, this removes the whole folder from disk. A missing folder is a no-op, and
	 * only the message of the cause is carried into the VDocException.
	 */
	@Override
	public void deleteIndex() {
		File indexFolder = getIndexPath();
		if (indexFolder.exists()) {
			try {
				FileUtils.forceDelete(indexFolder);
			} catch (Exception e) {
				throw new VDocException("Error deleting index : " + e.getMessage());
			}
		}
	}

	/**
	 * Matches the exact unanalyzed ID term. Any Throwable is logged and swallowed, so callers are
	 * not told when a delete fails.
	 */
	@Override
	public void indexDelete(String idToUnindex) {
		try (LockedIndexWriter indexWriter = openIndexWriter(getIndexPath())) {
			LOG.debug("deleting document "+idToUnindex+" on index "+getIndexDefinition().getName());
			indexWriter.getIndexWriter().deleteDocuments(new Term(FIELD_ID, idToUnindex));
		} catch (Throwable e) {
			LOG.error("an exception occured while removing element "+ idToUnindex+" for indexpath "+getIndexPath(), e);
		}
	}

	/**
	 * Indexes list of documents
	 * @param documentsId list of id of object to index
	 */
	private void indexDocuments(Collection<T> documentsId) {
		// One writer is held for the whole batch and is closed by try-with-resources. An
		// IOException aborts the rest of the batch, keeps the changes already made to the writer,
		// and is only logged.
		try (LockedIndexWriter indexWriter = openIndexWriter(getIndexPath())) {
			Analyzer analyzer;
			for (T objToIndex : documentsId) {
				String objectId = getConnector().getId(objToIndex);
				Document luceneDocument = createLuceneDocument(objToIndex);
				analyzer = getAnalyzer(getConnector().getLanguage(objToIndex));
				// unindex document
				indexWriter.getIndexWriter().deleteDocuments(new Term(FIELD_ID, objectId));
				// Removing by PARENT_ID as well drops the child documents from the previous
				// indexing of this object, so attachments that no longer exist do not linger.
				indexWriter.getIndexWriter().deleteDocuments(new Term(FIELD_PARENT_ID, objectId));
				// add document in index
				indexWriter.getIndexWriter().addDocument(luceneDocument, analyzer);

				// index child attachments
				Collection<ChildAttachment> childObjects = getConnector().getChildAttachment(objToIndex);
				// Child documents are analyzed with the parent's language analyzer. Each one is
				// first deleted by its own ID, so re-indexing a child never leaves a duplicate.
				for (ChildAttachment childObject : childObjects) {
					indexWriter.getIndexWriter().deleteDocuments(new Term(FIELD_ID, childObject.getId()));
					Document childDocument = createLuceneChildDocument(childObject, objToIndex);
					indexWriter.getIndexWriter().addDocument(childDocument, analyzer);
				}
			}
		} catch (IOException e) {
			LOG.error("unable to index document collection on indexpath "+getIndexPath(), e);
		}
	}

	/**
	 * Rebuilds from scratch. The index is cleared first, then every object the connector returns
	 * is indexed in pages.
	 */
	@Override
	public void reindex() {
		// first clear index
		clearIndex();
		// indexes all contexts from index provider

		// indexes first 20 docs
		int start = 0;
		// Page size. A page shorter than this marks the last page. For example, 45 objects are
		// read as pages of 20, 20 and 5, and the loop then ends without another call. With exactly
		// 40 objects, a third call at start 40 returns an empty page, which stops the loop.
		int offset = 20;
		Collection<T> values = getConnector().getAllObjectsToIndex(start, offset);

		// index all from paged resultsetfrom index provider
		while (!values.isEmpty()) {
			indexDocuments(values);
			if (values.size() == offset) {
				start += offset;
				values = getConnector().getAllObjectsToIndex(start, offset);
			} else {
				values = new ArrayList<T>();
			}
		}
	}

	/**
	 * Indexes only what the connector reports since the given date. Objects are replaced by ID,
	 * and nothing is deleted for objects that are missing from that list.
	 */
	@Override
	public void incrementalIndex(Date lastIndexDate) {
		Collection<T> values = getConnector().getLastObjectsToIndex(lastIndexDate);
		indexDocuments(values);
	}

	/**
	 * Wraps the single object so it goes through the same delete-then-add path as batches.
	 */
	@Override
	public void indexObject(T objToIndex) {
		Collection<T> objectsToIndex = new ArrayList<T>();
		objectsToIndex.add(objToIndex);
		indexDocuments(objectsToIndex);
	}

	/**
	 * Creates lucene document for embedded indexer
	 * @param objToIndex only top document
	 * @return lucene document
	 */
	private Document createLuceneDocument(T objToIndex) {
		Document luceneDocument = new Document();

		// add id field
		Field idField = new Field(FIELD_ID, getConnector().getId(objToIndex), Field.Store.YES, Field.Index.NOT_ANALYZED);
		luceneDocument.add(idField);

		// add last index date field
		Field lastIndexDateField = new Field(FIELD_LAST_INDEX_DATE, String.valueOf(System.currentTimeMillis()),
				Field.Store.YES, Field.Index.NOT_ANALYZED);
		// The timestamp is stored as plain epoch milliseconds, not in INDEX_DATE_FORMAT, because
		// search parses it back with Long.parseLong.
		luceneDocument.add(lastIndexDateField);

		// Each value goes through createField, which picks the field form from the value's runtime
		// type.
		for (Map.Entry<String, Object> entry : getValuesToIndex(objToIndex).entrySet()) {
			createField(entry.getKey(), entry.getValue(), luceneDocument);
		}

		return luceneDocument;
	}

	/**
	 * Builds the document for one attachment. It has its own ID, its parent's ID in PARENT_ID and
	 * a fresh timestamp, and it uses the same field names as the parent. The values are asked from
	 * the connector per field, so a search on a parent field can also match attachments, and those
	 * hits are returned as results for the parent.
	 */
	private Document createLuceneChildDocument(ChildAttachment childObject, T parent) {
		Document luceneDocument = new Document();

		// add id field
		Field idField = new Field(FIELD_ID, childObject.getId(), Field.Store.YES, Field.Index.NOT_ANALYZED);
		luceneDocument.add(idField);

		// add parent id field
		Field parentIdField = new Field(FIELD_PARENT_ID, getConnector().getId(parent), Field.Store.YES, Field.Index.NOT_ANALYZED);
		luceneDocument.add(parentIdField);

		// add last index date field
		Field lastIndexDateField = new Field(FIELD_LAST_INDEX_DATE, String.valueOf(System.currentTimeMillis()),
				Field.Store.YES, Field.Index.NOT_ANALYZED);
		luceneDocument.add(lastIndexDateField);

		for (String key : getValuesToIndex(parent).keySet()) {
			createField(key, getConnector().getChildFieldValue(childObject, key, parent), luceneDocument);
		}

		return luceneDocument;
	}

	@SuppressWarnings("rawtypes")
	/**
	 * Creates corresponding field in Document function of fieldvalue type
	 * @param fieldName field name to create
	 * @param fieldValue value of field to create
	 * @param luceneDocument Lucene document
	 */
	private void createField(String fieldName, Object fieldValue, Document luceneDocument) {
		// Stays null for types that are not handled and for Collection values, so such a value
		// adds no field of its own.
		Field field = null;
		if (fieldValue instanceof String) {
			String stringValue = ISOAccentRemover.getString((String) fieldValue);
			// Strings longer than 16383 characters are cut to their first 16383. A value of 20000
			// characters keeps only characters 0 to 16382.
			if (StringUtils.isNotEmpty(stringValue) && stringValue.length() > 16383) {
				stringValue = stringValue.substring(0, 16383);
			}

			// Strings are stored as a single unanalyzed term, so equality, prefix and wildcard
			// queries match against the whole accent-stripped value.
			field = new Field(fieldName, stringValue, Field.Store.NO, Field.Index.NOT_ANALYZED);
		} else if (fieldValue instanceof Number) {
			// Encoded so that lexical order equals numeric order. For example, 12.5 becomes
			// p00000000000012d50000000.
			field = new Field(fieldName, LuceneNumberHandler.format((Number) fieldValue), Field.Store.NO, Field.Index.NOT_ANALYZED);
		} else if (fieldValue instanceof Date) {
			// Second resolution gives a fixed-width yyyyMMddHHmmss-style string in UTC, so string
			// order matches time order.
			field = new Field(fieldName, DateTools.dateToString((Date) fieldValue, DateTools.Resolution.SECOND), Field.Store.NO,
					Field.Index.NOT_ANALYZED);
		} else if (fieldValue instanceof Collection) {
			// Each element is added as its own field under the same name, which makes the field
			// multi-valued. Nested collections are flattened the same way.
			for (Object value : (Collection) fieldValue) {
				createField(fieldName, value, luceneDocument);
			}
		} else if (fieldValue instanceof DBFile) {
			// file content indexation
			try {
				String content = VDocConnector.extractDBFileContent((DBFile) fieldValue);
				// File content is the only value that is analyzed (tokenized), so full-text
				// queries can match words inside it. Any extraction failure aborts the whole
				// document with a VDocException.
				field = new Field(fieldName, ISOAccentRemover.getString(content), Field.Store.NO, Field.Index.ANALYZED);
			} catch (Exception e) {
				throw new VDocException("Error parsing file", e);
			}
		}

		if (field != null) {
			luceneDocument.add(field);
		}
	}



	/**
	 * Opened indexWriter is not closed
	 * @param indexFolder index directory
	 */
	public LockedIndexWriter openIndexWriter(File indexFolder) {
		// The caller owns the returned writer and must close it; every caller here does so with
		// try-with-resources.
		return LockedIndexWriterFactory.openIndexWriter(indexFolder, defaultMaxFieldLength);
	}



	/**
	 * Gets all value for one field
	 * 
	 * @param fieldName
	 *            searched field
	 * @return All different values indexed for one fieldName
	 */
	public Collection<String> getAllFieldValues(String fieldName) {
		// Reads terms straight from the index, so it returns indexed terms (accent-stripped or
		// encoded values), not the original values. Each distinct term appears once.
		Collection<String> fieldValues = new ArrayList<String>();

		Directory directory = null;
		TermEnum terms = null;
		IndexReader reader = null;

		try {
			directory = FSDirectory.open(getIndexPath());
			reader = IndexReader.open(directory);
			// Positions the enumeration at the first term of this field, because the empty text
			// sorts before every other text in the field.
			terms = reader.terms(new Term(fieldName, ""));
			do {
				// Terms are sorted by field and then by text, so the first term of another field
				// ends this field's values.
				if (!fieldName.equals(terms.term().field())) {
					break;
				}
				fieldValues.add(terms.term().text());

			} while (terms.next());

		} catch (Exception e) {
			LOG.error("Cannot execute getAllFieldValues on " + fieldName, e);
		} finally {
			try {
				if (terms != null) {
					terms.close();
				}
				if (reader != null) {
					reader.close();
				}
				if (directory != null) {
					directory.close();
				}
			} catch (IOException e) {
				// ignore exception
			}
		}

		return fieldValues;
	}


	@Override
	public List<SearchResult<T>> search(FilterGroup filterGroup, String sortBy, boolean sortAsc,
			String language) {
		List<SearchResult<T>> ret = new ArrayList<SearchResult<T>>();

		Directory directory = null;
		IndexSearcher luceneSearcher = null;

		try {
			// A null parent makes the returned group query the whole query. The top level is
			// treated as a conjunction.
			BooleanQuery query = addQueryFromFilterGroup(null, filterGroup, true, language);

			directory = FSDirectory.open(getIndexPath());
			// A folder with no index yields an empty result list instead of an error.
			if (IndexReader.indexExists(directory)) {
				luceneSearcher = new IndexSearcher(directory);

				// Generate sort
				Sort sort = new Sort();
				// With no sort field, new Sort() orders by relevance. The value dyn_Relevance asks
				// for the same ordering explicitly. Any other value sorts on that field as a
				// string, descending when sortAsc is false.
				if (sortBy != null) {
					if (StringUtils.equals("dyn_Relevance", sortBy)) {
						sort = Sort.RELEVANCE;
					} else {
						sort = new Sort(new SortField(sortBy, SortField.STRING, !sortAsc));
					}
				}

				// Asking for maxDoc + 1 hits collects every match, so no paging happens here.
				// Scores and the max score are tracked so that they can be normalized below even
				// when sorting by a field.
				TopFieldCollector collector = TopFieldCollector.create(sort, luceneSearcher.getIndexReader().maxDoc()+1,
						false, true, true, sortBy != null);
				luceneSearcher.search(query, collector);

				// Reads the results
				int indice = 0;
				TopDocs topDocs = collector.topDocs();
				ScoreDoc[] hits = topDocs.scoreDocs;

				// Stays 1 when there are no hits, so the loop below never divides by an unset
				// value.
				float maxScore = 1;
				if (hits.length > 0) {
					maxScore = topDocs.getMaxScore();
				}

				// Each score is divided by the best score and scaled to 0 to 100. For example, a
				// hit scoring 0.6 against a maximum of 1.2 gets 50.
				for (indice = 0; indice < hits.length; indice++) {
					Document doc = luceneSearcher.doc(hits[indice].doc);

					// Keeps score normalized between 0 and 100
					float score = (hits[indice].score / maxScore) * 100;
					Field fieldId = doc.getField(FIELD_ID);
					Field fieldLastindexdate = doc.getField(FIELD_LAST_INDEX_DATE);
					Date lastIndexDate = null;
					if (fieldLastindexdate != null) {
						// Parses the epoch milliseconds written by createLuceneDocument. A
						// document without the field gets a null date.
						lastIndexDate = new Date(Long.parseLong(fieldLastindexdate.stringValue()));
					}
					String id = fieldId.stringValue();

					Field fieldParentId = doc.getField(FIELD_PARENT_ID);
					SearchResult<T> searchResult = null;
					// A hit on an attachment document is reported against its parent ID, and the
					// attachment ID is passed alongside it.
					if (fieldParentId != null) {
						searchResult = new SearchResult<T>(getConnector(), fieldParentId.stringValue(),
								id, score, lastIndexDate);
					} else {
						searchResult = new SearchResult<T>(getConnector(), id, score, lastIndexDate);
					}

					ret.add(searchResult);
				}

			}
		} catch (Exception e) {
			throw new VDocException("Error when generating lucene query", e);
		} finally {
			try {
				if (luceneSearcher != null) {
					luceneSearcher.close();
				}
				if (directory != null) {
					directory.close();
				}
			} catch (IOException e1) {
				// ignore exception
			}
		}

		return ret;
	}

	/**
	 * Adds filter to existing query
	 * 
	 * @param query
	 *            query to add to
	 * @param filter
	 *            filter to add
	 * @param and
	 *            true if the filter has to be in a conjunction (and), or false if
	 *            the filter has to be in a disjunction (or)
	 * @param language
	 *            language used to pick the analyzer
	 */
	private void addQueryFromFilter(BooleanQuery query, Filter filter, boolean and, String language) throws Exception {
		if (filter instanceof FilterGroup) {
			addQueryFromFilterGroup(query, (FilterGroup) filter, and, language);
		} else if (filter instanceof PropertyFilter) {
			addQueryFromPropertyFilter(query, (PropertyFilter) filter, and, language);
		}
	}


	/**
	 * Compile filter group into a single Lucene query
	 * @param query parent query to add the filterGroup to
	 * @param filterGroup filter group to add
	 * @param and true if and condition else false
	 * @return query built from filterGroup
	 */
	private BooleanQuery addQueryFromFilterGroup(BooleanQuery query, FilterGroup filterGroup, boolean and, String language) throws Exception {
		// Each group gets its own BooleanQuery. Its members are joined by MUST when the group
		// operator is 1 and by SHOULD otherwise. The and argument only decides how this subquery
		// joins the parent.
		BooleanQuery subQuery = new BooleanQuery();
		for (Filter filter : filterGroup.getFilters()) {
			// group operator 1 is the "and" operator
			addQueryFromFilter(subQuery, filter, filterGroup.getGroupOperator() == 1, language);
		}

		// True only when there is at least one clause and every clause is MUST_NOT, as in a group
		// holding a single not-equal filter.
		boolean onlyProhibited = subQuery.getClauses() != null && subQuery.getClauses().length > 0;
		if (onlyProhibited) {
			for (BooleanClause clause : subQuery.getClauses()) {
				if (!clause.isProhibited()) {
					onlyProhibited = false;
				}
			}
		}
		// Lucene matches nothing for a query made only of MUST_NOT clauses. Adding match-all gives
		// the exclusions a set of documents to subtract from.
		if (onlyProhibited) {
			// exclusions alone need a set of documents to exclude from
			subQuery.add(new MatchAllDocsQuery(), BooleanClause.Occur.SHOULD);
		}

		// Empty groups, including groups whose filters were all skipped, are left out so they do
		// not constrain the parent. At the top level the subquery is only returned.
		if (subQuery.getClauses() != null && query != null && subQuery.getClauses().length > 0) {
			// Not empty add subquery to global query
			query.add(subQuery, and ? BooleanClause.Occur.MUST : BooleanClause.Occur.SHOULD);
		}

		return subQuery;
	}


	/**
	 * Adds a property filter to a Query
	 * 
	 * @param query
	 *            query to add filter to
	 * @param filter
	 *            filter to add
	 * @param and
	 *            boolean to determine if filter should make a conjunction or a
	 *            disjunction
	 * @param language
	 *            field language
	 */
	private void addQueryFromPropertyFilter(BooleanQuery query, PropertyFilter filter, boolean and, String language) throws Exception {

		// Skip empty filters bound to a control
		if (StringUtils.isNotEmpty(filter.getCtrl()) && filter.isEmpty()) {
			// A filter tied to a control and left empty is ignored rather than turned into a query
			// for an empty value.
			return;
		}

		// Add AND/OR operator
		BooleanClause.Occur occur = (and ? BooleanClause.Occur.MUST : BooleanClause.Occur.SHOULD);
		// Input is trimmed, lowercased and accent-stripped before building terms, and every
		// operator below uses this form.
		String value = ISOAccentRemover.getString(filter.getStringValue().trim().toLowerCase());

		// Operator codes handled: 1 equal, 2 not equal, 22 prefix, 23 suffix, 14 like, 24 and 25
		// parsed. Any other code adds no clause.
		if (filter.getOperator() == 1) {
			// equal
			query.add(new TermQuery(new Term(filter.getPropertyName(), value)), occur);
		} else if (filter.getOperator() == 2) {
			// not equal
			query.add(new TermQuery(new Term(filter.getPropertyName(), value)), BooleanClause.Occur.MUST_NOT);
		} else if (filter.getOperator() == 22) {
			// starts with
			query.add(new PrefixQuery(new Term(filter.getPropertyName(), value)), occur);
		} else if (filter.getOperator() == 23) {
			// ends with
			query.add(new WildcardQuery(new Term(filter.getPropertyName(), "*" + value)), occur);
		} else if (filter.getOperator() == 14) {
			// like
			BooleanQuery likeQuery = new BooleanQuery();

			// A quoted value such as "annual report" becomes one wildcard *annual report* on the
			// inner text. Values of two characters or fewer, such as an empty pair of quotes, fall
			// through to the word split.
			if (StringUtils.isNotEmpty(value) && value.length() > 2 && value.startsWith("\"") && value.endsWith("\"")) {
				likeQuery.add(new WildcardQuery(new Term(filter.getPropertyName(), "*"
						+ value.substring(1, value.length()-1).trim() + "*")),
						BooleanClause.Occur.SHOULD);
			} else {
				// Unquoted input is split on spaces. For example, annual report gives *annual* and
				// *report* as SHOULD clauses, so either word can match.
				String[] words = StringUtils.split(value, " ");
				for (String word : words) {
					String searchWord = word.trim();
					if (StringUtils.isNotEmpty(searchWord)) {
						likeQuery.add(new WildcardQuery(new Term(filter.getPropertyName(), "*"
								+ searchWord + "*")), BooleanClause.Occur.SHOULD);
					}
				}
			}

			Analyzer analyzer = getAnalyzer(language);
			@SuppressWarnings("deprecation")
			QueryParser queryParser = new QueryParser(Version.LUCENE_30, filter.getPropertyName(), analyzer);
			// The analyzed parse is added as a SHOULD clause to the outer query. When that query
			// also has MUST clauses, this clause only raises the score; in a disjunction it is one
			// more way to match.
			query.add(queryParser.parse(value), BooleanClause.Occur.SHOULD);
			query.add(likeQuery, occur);
		} else if (filter.getOperator() == 25) {
			// parsed query without analysis
			@SuppressWarnings("deprecation")
			QueryParser queryParser = new QueryParser(Version.LUCENE_30, filter.getPropertyName(), new KeywordAnalyzer());
			// KeywordAnalyzer keeps each parsed term whole, which fits fields stored as single
			// unanalyzed terms.
			query.add(queryParser.parse(value), occur);
		} else if (filter.getOperator() == 24) {
			// parsed query with the language analyzer
			Analyzer analyzer = getAnalyzer(language);
			@SuppressWarnings("deprecation")
			QueryParser queryParser = new QueryParser(Version.LUCENE_30, filter.getPropertyName(), analyzer);
			// Parses with the language analyzer, the same kind of analysis that tokenized file
			// content receives at indexing time.
			query.add(queryParser.parse(value), occur);
		}
	}


	@Override
	public void optimizeIndex() {
		try (Directory directory = FSDirectory.open(getIndexPath())) {
			// When another writer holds the lock, optimization is skipped quietly instead of
			// waiting or failing.
			if (!IndexWriter.isLocked(directory)) {
				try (LockedIndexWriter indexWriter = openIndexWriter(getIndexPath())) {
					indexWriter.getIndexWriter().optimize();
				}
			}
		} catch (Exception e) {
			throw new VDocException("unable to clear optimize index path : " + getIndexPath(), e);
		}
	}

	/**
	 *
	 * @return numbers of indexed documents .
	 */
	public int getNbIndexedDocuments() {
		int nbDocs = 0;
		IndexReader indexReader = null;
		IndexSearcher luceneSearcher = null;
		try (Directory directory = FSDirectory.open(getIndexPath())) {
			if (IndexReader.indexExists(directory)) {
				indexReader = IndexReader.open(directory, true);

				if (indexReader != null) {
					luceneSearcher = new IndexSearcher(directory);

					// Counts attachment documents, which are the ones with a PARENT_ID term
					// between the empty string and z inclusive. Asking for one hit is enough
					// because totalHits counts all matches.
					TopDocs topDocs = luceneSearcher.search(new TermRangeQuery("PARENT_ID", "", "z", true, true),1);

					// Subtracts attachments from the live document count. For example, 10
					// documents of which 3 are attachments gives 7.
					nbDocs = indexReader.numDocs() - topDocs.totalHits;
				}
			}
		} catch (Exception e) {
			String message = "unable get number of indexed documents from index path : " + getIndexPath();
			throw new VDocException(message, e);
		} finally {
			try {
				if (luceneSearcher != null) {
					luceneSearcher.close();
				}
				if (indexReader != null) {
					indexReader.close();
				}
			} catch (IOException e) {
				// ignore exception
			}
		}
		return nbDocs;
	}


	/**
	 * Gets corresponding analyzer
	 * 
	 * @param language
	 *            analyzer language
	 * @return Corresponding analyzer
	 */
	protected Analyzer getAnalyzer(String language) {
		// Double-checked locking on the volatile map, so the map is built once even when first
		// calls run concurrently.
		if (analyzers == null) {
			synchronized (LuceneIndexer.class) {
				if (analyzers == null) {
					initAnalyzers();
				}
			}
		}
		// An unknown or null language falls back to the default entry. If that entry is not
		// configured either, null is returned.
		Analyzer analyzer = analyzers.get(language);
		if (analyzer == null) {
			analyzer = analyzers.get("default");
		}
		return analyzer;
	}

	
	protected void initAnalyzers() {
		// The new map is filled on the side and keeps entries already loaded, so readers never see
		// a half-built map.
		Map<String, Analyzer> newAnalyzers = new HashMap<String, Analyzer>();
		if (analyzers != null) {
			newAnalyzers.putAll(analyzers);
		}

		Configuration analyzersConfig = ConfigurationHelper.getConfiguration("index.lucene.analyzer");

		// Each key under the index.lucene.analyzer configuration is a language, and its value is
		// the analyzer class name.
		Iterator<String> languageIterator = CollectionUtils
				.castToIterator(analyzersConfig.getKeys(), String.class);
		while (languageIterator.hasNext()) {
			String language = languageIterator.next();
			String analyzerName = analyzersConfig.getString(language);

			Class<?> analyzerClass = null;
			try {
				analyzerClass = Class.forName(analyzerName);
			} catch (Exception e) {
				LOG.warn("Error initializing analyzer " + analyzerName, e);
			}
			Analyzer analyzer = null;
			if (analyzerClass != null) {
				try {
					// Tries a constructor taking a Lucene Version first, then the no-argument
					// constructor. A class that fits neither is dropped without a log message.
					analyzer = (Analyzer) analyzerClass.getConstructor(	Version.class).newInstance(Version.LUCENE_30);
				} catch (Exception e) {
					// Ignore exception. Try on next instantiation method
				}
				if (analyzer == null) {
					// Try with default constructor
					try {
						analyzer = (Analyzer) analyzerClass.newInstance();
					} catch (Exception e) {
						// Ignore exception. No more instantiation method
					}
				}
			}
			if (analyzer != null) {
				newAnalyzers.put(language, analyzer);
			}
		}
		// Publishing through one volatile write makes the complete map visible to the
		// unsynchronized reads in getAnalyzer.
		analyzers = newAnalyzers;
	}


	/**
	 * Convert number to correct Lucene alphabetic ranged string
	 * 
	 */
	public static class LuceneNumberHandler {

		/**
		 * Fourteen integer and eight decimal digits, so values under 10^14 in magnitude give
		 * fixed-width strings that compare correctly as text.
		 */
		public static final String NUMBER_FORMAT = "00000000000000.00000000";

		
		/**
		 * Formats a number into a lucene value
		 *
		 * @param number number to format
		 * @return lucene compatible value
		 */
		public static String format(Number number) {
            if (number == null) {
                return null;
            }

			String latStr;

			// A new DecimalFormat is created on each call. Digits beyond the eighth decimal are
			// rounded with the format's default rounding mode.
			NumberFormat numberFormat = new DecimalFormat(NUMBER_FORMAT);
			latStr = numberFormat.format(number);

			// A minus sign is replaced with n and the digits are inverted; positives get p.
			// Because n sorts before p, negatives come first. For example, -12.5 gives
			// n99999999999987d49999999, which sorts before -1's n99999999999998d99999999.
			if (latStr.startsWith("-")) {
				latStr = invertNegativeDouble("n".concat(latStr.substring(1)));
			} else {
				latStr = "p".concat(latStr);
			}

			// Replaces the decimal point with d so the encoded value holds only letters and
			// digits.
			return latStr.replaceAll("\\.", "d");
		}

		
		/**
		 * Inverts each digit so that negative values keep their order
		 *
		 * @return corresponding string
		 */
		protected static String invertNegativeDouble(String negDbl) {
			String value = "";
			for (int i = 0; i < negDbl.length(); i++) {
				char digit = negDbl.charAt(i);
				// For the digit characters 48 to 57, 57 - digit gives 9 minus the digit's value,
				// so 0 maps to 9 and 3 maps to 6. The n prefix and the decimal point are copied
				// unchanged.
				if (digit >= '0' && digit <= '9') {
					value += String.valueOf(57 - digit);
				} else {
					value += digit;
				}
			}
			return value;
		}

	}

}
