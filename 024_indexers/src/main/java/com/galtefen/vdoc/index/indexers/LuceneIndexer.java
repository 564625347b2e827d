/*
 * Keeps a Lucene index on disk at getIndexPath() for objects that a BaseConnector supplies, and
 * searches it. indexObject turns each object into one document holding ID, LAST_INDEX_DATE and the
 * connector's values, plus one document per child attachment tagged with PARENT_ID. Old entries
 * for the object and its children are deleted first, so re-indexing replaces documents instead of
 * duplicating them. search turns a nested FilterGroup into a BooleanQuery and maps each hit back
 * to a SearchResult, pointing child hits at their parent. Per-language analyzers are loaded lazily
 * from configuration into a static map that all instances share.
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
 * Tool to index objects 
 *
 * @param <T>
 */
@SuppressWarnings("rawtypes")
public class LuceneIndexer<T> extends BaseIndexer<T> {

	/** Serial Version UID. */
	private static final long serialVersionUID = 7964728263701910931L;

	private static Logger log = Logger.getLogger(LuceneIndexer.class);

	/**
	 * Maximum field length read from configuration (10000 when unset) and handed to
	 * LockedIndexWriterFactory each time a writer is opened.
	 */
	private final int defaultMaxFieldLength = ConfigurationHelper.getInt("index.system.lucene.default.max.field.length", 10000);
	
	/**
	 * Stored and indexed as one untokenized term, so deleteDocuments(new Term(FIELD_ID, id))
	 * matches exactly one object's document.
	 */
	public static final String FIELD_ID = "ID";
	/**
	 * Set only on child attachment documents; search, indexObject and getNbIndexedDocuments use
	 * its presence to tell children from top-level objects.
	 */
	public static final String FIELD_PARENT_ID = "PARENT_ID";
	/**
	 * Holds System.currentTimeMillis() as a decimal string, which search turns back into a Date
	 * with Long.parseLong.
	 */
	public static final String FIELD_LAST_INDEX_DATE = "LAST_INDEX_DATE";
	

	public static final String INDEX_DATE_FORMAT = "yyyyMMddHHmmss";
	
	/**
	 * Replaced as a whole map by initAnalyzers and read without locking by getAnalyzer; volatile
	 * makes a newly assigned map fully visible to other threads.
	 */
	protected static volatile Map<String, Analyzer> analyzers;
	
	
	/**
	 * Constructor.
	 * @param connector BaseConnector
	 * @param indexDefinition Index
	 */
	public LuceneIndexer(BaseConnector<T> connector, Index indexDefinition) {
		
		super(connector, indexDefinition);
	}
	



	/**
	 * Deletes every document through a writable IndexReader, then optimizes to drop the deleted
	 * slots; it does nothing when another writer holds the lock or no index exists yet.
	 */
	@Override
	public void clearIndex(){	

		log.debug("clearing index in index path  :" + getIndexPath());

		Directory directory = null;
		IndexReader indexReader = null;
		try {
			directory = FSDirectory.open(getIndexPath());
			if (! IndexWriter.isLocked(directory)){
				if (IndexReader.indexExists(directory)){
					indexReader = IndexReader.open(directory,false);
					if (indexReader != null){
						// document numbers range up to maxDoc, deleted slots included
						int nbDocs = indexReader.maxDoc();
						for (int i = 0; i < nbDocs; i++){
							indexReader.deleteDocument(i);
						}
						// Closing commits the deletions and releases the write lock the reader
						// took, which must happen before optimizeIndex opens its own writer.
						indexReader.close();						
						optimizeIndex();
					}
				}
			}
		} catch(Exception e){
			if (indexReader != null){
				try {
					// Restores the documents this reader had marked deleted, so a failure partway
					// through does not leave a half-cleared index.
					indexReader.undeleteAll();
				} catch(Exception ignored){};
			}
			String message = "unable to clear index path ; " + getIndexPath();
			throw new VDocException(message, e);
		} finally {
			try{
				if (indexReader != null){
					indexReader.close();
				}				
				if (directory != null){
					directory.close();
				}				
			} catch(IOException e){};
		}


	} 


	/**
	 * Removes the whole index folder recursively; if the folder does not exist this is a no-op.
	 */
	@Override
	public void deleteIndex(){
		File f = getIndexPath(); 

		if (f.exists()) {			

			try {
				FileUtils.forceDelete(f);
			} catch(Exception e){
				throw new VDocException("Error deleting index : " + e.getMessage());							
			}			
		}

	}


	/**
	 * Removes every document whose ID term equals elementId; errors are logged and not thrown, so
	 * callers cannot tell whether the delete happened.
	 */
	@Override
	public void indexDelete(String elementId) {			

		try(LockedIndexWriter lockedIndexWriter = openIndexWriter(getIndexPath())) {
			lockedIndexWriter.getIndexWriter().deleteDocuments(new Term(FIELD_ID, elementId));	
			log.debug("successfully deleted document " + elementId);
		} catch (Throwable e) {
			log.error("an exception occured while removing element " + elementId + " for indexpath " + getIndexPath(), e);
		} 
	}


	@Override
	public void indexObject(T objToIndex) {

		String objectId = getConnector().getId(objToIndex);		

		// The document is built before anything is deleted, so an exception from createField (for
		// example a file that cannot be parsed) leaves the previous index entry untouched.
		Document luceneDocument = createLuceneDocument(objToIndex);		

		// Removes the object's previous document and the documents of its current children before
		// the new ones are added.
		indexDelete(objectId);					

		Collection<ChildAttachment> childObjects = getConnector().getChildAttachment(objToIndex);
		for (ChildAttachment currentChild : childObjects) {
			indexDelete(currentChild.getId());
		}

		log.debug("indexing document " + objectId);
		try(LockedIndexWriter lockedIndexWriter = openIndexWriter(getIndexPath())) {
			// Also removes children indexed earlier under this parent, including attachments that
			// are no longer returned by the connector.
			lockedIndexWriter.getIndexWriter().deleteDocuments(new Term(FIELD_PARENT_ID, objectId));
			// The analyzer comes from the object's language and only affects ANALYZED fields,
			// which createField produces only for DBFile content.
			Analyzer analyzer = getAnalyzer(getConnector().getLanguage(objToIndex));
			lockedIndexWriter.getIndexWriter().addDocument(luceneDocument, analyzer);

			//if we have to index the attachments present in this document		
			for (ChildAttachment currentChild : childObjects) {
				Document childDocument = createLuceneChildDocument(currentChild, objToIndex);
				lockedIndexWriter.getIndexWriter().addDocument(childDocument,analyzer);

			}				
		} catch(Exception e){
			// Deletions have already run, so a failure here leaves the object out of the index
			// until it is indexed again.
			log.error("unable to index document " + objectId + " on indexpath " + getIndexPath(), e);
		} 
	}
	
	
	@SuppressWarnings("unchecked")
	private Document createLuceneDocument(T objToIndex){
		// ID and LAST_INDEX_DATE are the only stored fields, because search reads back just these;
		// every other value is indexed but not stored.
		Document luceneDocument = new Document();
		
		Field idField = new Field(FIELD_ID, getConnector().getId(objToIndex), Field.Store.YES, Field.Index.NOT_ANALYZED);
		luceneDocument.add(idField);
		
		Field df = new Field(FIELD_LAST_INDEX_DATE, String.valueOf(System.currentTimeMillis()), Field.Store.YES, Field.Index.NOT_ANALYZED);
		luceneDocument.add(df);
		
		for (Map.Entry<String, Object> entry : this.getValuesToIndex(objToIndex).entrySet()) {
			createField(entry.getKey(), entry.getValue(), luceneDocument);
		}

		return luceneDocument;

	}
	


	
	/**
	 * Returns a lucene document for the current child
	 * @param currentChild
	 * @param parent
	 * @return
	 */
	private Document createLuceneChildDocument(ChildAttachment currentChild, T parent){		
		// A child document reuses the parent's field names, but asks the connector for each value
		// as it applies to this child; PARENT_ID links it to the parent.
		Document luceneDocument = new Document();		
		Field idField = new Field(FIELD_ID, currentChild.getId() , Field.Store.YES, Field.Index.NOT_ANALYZED);
		luceneDocument.add(idField);
		
		Field parentIdField = new Field(FIELD_PARENT_ID, getConnector().getId(parent) , Field.Store.YES, Field.Index.NOT_ANALYZED);
		luceneDocument.add(parentIdField);
		
		Field df = new Field(FIELD_LAST_INDEX_DATE, String.valueOf(System.currentTimeMillis()), Field.Store.YES, Field.Index.NOT_ANALYZED);
		luceneDocument.add(df);
		
		for (String key : this.getValuesToIndex(parent).keySet()) {
			createField(key, getConnector().getChildFieldValue(currentChild, key,parent), luceneDocument);
		}
			
		return luceneDocument;
	}	
	
	
	/**
	 * Indexes one value by type: strings as one untokenized term, numbers through
	 * LuceneNumberHandler, dates at second resolution, collections item by item under the same
	 * field name, and DBFile content as analyzed text. A null value, or a value of any other type,
	 * adds nothing.
	 */
	private void createField(String fieldName, Object fieldValue, Document luceneDocument){
		
		Field field = null;
		
		if (fieldValue instanceof String){
			String stringValue = ISOAccentRemover.getString((String) fieldValue);	
			
			// Keeps the single untokenized term within Lucene's maximum term length of 16383
			// characters.
			if (StringUtils.isNotEmpty(stringValue) && stringValue.length() > 16383){				
				stringValue = stringValue.substring(0, 16383);				
			}			
			
			field = new Field(fieldName, stringValue, Field.Store.NO, Field.Index.NOT_ANALYZED);
		} else if (fieldValue instanceof Number){
			field = new Field(fieldName, LuceneNumberHandler.format((Number) fieldValue), Field.Store.NO, Field.Index.NOT_ANALYZED);
			
		} else if (fieldValue instanceof Date){
			// DateTools with SECOND resolution yields a yyyyMMddHHmmss string in GMT, so string
			// order matches chronological order and range and prefix queries work on it.
			field = new Field(fieldName, DateTools.dateToString((Date) fieldValue, DateTools.Resolution.SECOND), Field.Store.NO, Field.Index.NOT_ANALYZED);
		} else if (fieldValue instanceof Collection){
			// Each element gets its own Field with the same name, so a TermQuery matches a
			// document holding any one of the values.
			for (Object name : (Collection) fieldValue){
				createField(fieldName, name,luceneDocument);
			}
		}  else if (fieldValue instanceof DBFile){
			String content;
			try {
				// Extracted text is accent-stripped the same way as the string values and then
				// tokenized by the analyzer that addDocument is given.
				content = VDocConnector.extractDBFileContent((DBFile) fieldValue);
				field = new Field(fieldName, ISOAccentRemover.getString(content ), Field.Store.NO, Field.Index.ANALYZED);
			} catch (Exception e) {
				throw new VDocException("Error parsing file", e);
			}
			
		}
		
		if (field != null){
			luceneDocument.add(field);
		}
	
	}

	
	/**
	 * Each call opens a new writer from the factory; every caller in this class closes it with
	 * try-with-resources.
	 */
	public LockedIndexWriter openIndexWriter(File indexFolder) {		
		return LockedIndexWriterFactory.openIndexWriter(indexFolder, defaultMaxFieldLength);
	}



	/**
	 * Lists the distinct indexed terms of one field in term order, in their indexed form:
	 * accent-stripped strings, encoded numbers, DateTools strings.
	 */
	@Override
	public Collection<String> getAllFieldValues(String fieldName) {		
		Collection<String> fieldValues = new ArrayList<String> ();

		Directory directory = null;
		TermEnum terms = null;
		IndexReader reader = null;

		try {
			directory = FSDirectory.open(getIndexPath());
			reader = IndexReader.open(directory);
			// Positions the enumeration at the first term at or after (fieldName, ""), which is
			// the field's first term when the field has any.
			terms = reader.terms(new Term(fieldName, ""));

			do
			{
				// Terms are ordered by field first, so the first term of another field marks the
				// end of this field's values.
				if (!fieldName.equals(terms.term().field()))
				{
					break;
				}

				fieldValues.add(terms.term().text());
			}
			while (terms.next());
		} catch (Exception e) {
			log.error("Cannot execute getAllFieldValues on " + fieldName, e);
		} finally {
			try{
				if (terms != null){
					terms.close();
				}
				if (reader != null){
					reader.close();
				}				
				if (directory != null){
					directory.close();
				}				
			} catch(IOException e){}
		}

		return fieldValues;

	}

	/**
	 * Search for values in lucene.
	 * @param filterGroup FilterGroup
	 * @param sortBy String
	 * @param sortAsc boolean
	 * @param language String
	 * @return List SearchResult
	 */
	@Override	
	public List<SearchResult<T>> search(FilterGroup filterGroup, String sortBy, boolean sortAsc, String language){				

		List<SearchResult<T>> ret = new ArrayList<SearchResult<T>>();

		Directory directory = null;
		IndexSearcher luceneSearcher = null;
		try {
			// With a null parent query the top-level group is only built and returned, not
			// attached anywhere.
			BooleanQuery query = addQueryFromFilterGroup(null, filterGroup, true, language);			
			directory = FSDirectory.open(getIndexPath());
			// When no index exists yet, an empty list is returned instead of an error.
			if (IndexReader.indexExists(directory)) {
				luceneSearcher = new IndexSearcher(directory);
				Sort sort = new Sort();
				if (sortBy != null) {
					// "dyn_Relevance" sorts by score; any other name sorts by that field's string
					// terms, reversed when sortAsc is false. A null sortBy keeps new Sort(), which
					// also orders by relevance.
					if (StringUtils.equals("dyn_Relevance", sortBy)) {
						sort = Sort.RELEVANCE;
					} else {
						sort = new Sort(new SortField(sortBy, SortField.STRING,!sortAsc));
					}
				}

				// maxDoc + 1 slots collect every match with no paging. Document scores and the max
				// score are tracked even when sorting by a field, so the percentage below can
				// still be computed.
				TopFieldCollector collector = TopFieldCollector.create(sort,
						luceneSearcher.getIndexReader().maxDoc() + 1, false, true,
						true, sortBy != null);

				luceneSearcher.search(query, collector);

				int indice = 0;

				TopDocs topDocs = collector.topDocs();
				ScoreDoc[] hits = topDocs.scoreDocs;
				// Stays 1 when there are no hits.
				float maxScore = 1;
				
				if (hits.length > 0) {
					maxScore = topDocs.getMaxScore();
				}

				for (indice = 0; indice < hits.length; indice++) {
					Document doc = luceneSearcher.doc(hits[indice].doc);
					// Scales each score against the best hit, for example 0.6 with a max score of
					// 1.2 gives 50.
					float score = hits[indice].score / maxScore
							* 100;					

					Field fieldId = doc.getField(FIELD_ID);
					Field fieldLastindexdate = doc.getField(FIELD_LAST_INDEX_DATE);
					Date lastIndexDate = null;
					if (fieldLastindexdate != null) {
						lastIndexDate = new Date(Long.parseLong(fieldLastindexdate.stringValue()));
					}

					String id = fieldId.stringValue();
					
					Field fieldParentId = doc.getField(FIELD_PARENT_ID);					
					SearchResult<T> searchResult = null;					
					
					//it is an attachment
					if (fieldParentId != null) {
						// A child hit yields a result built from the parent's ID and the child's
						// ID.
						searchResult = new SearchResult<T>(getConnector(), fieldParentId.stringValue(), id, score,lastIndexDate);
					} else {						
						searchResult = new SearchResult<T>(getConnector(), id, score,lastIndexDate);
					}					
					ret.add(searchResult);
				}
			}			
		} catch (Exception e) {
			throw new VDocException("Error when generating lucene query", e);
		} finally {
			try{
				if (luceneSearcher != null){
					luceneSearcher.close();
				}
				if (directory != null){
					directory.close();
				}				
			} catch(IOException e){}
		}

		return ret;
	}


	/**
	 * Sends each filter to the group or property handler; filters of any other type add no clause.
	 */
	private void addQueryFromFilter(BooleanQuery query,Filter filter, boolean and,
			String language) throws Exception {
		if (filter instanceof FilterGroup){
			addQueryFromFilterGroup(query, (FilterGroup) filter,and, language);
		} else if (filter instanceof PropertyFilter){
			addQueryFromPropertyFilter(query,(PropertyFilter) filter, and, language);
		}	
	}

	

	/**
	 * Builds one BooleanQuery per group. Its members are required when the group operator is 1 and
	 * optional otherwise, while the group itself joins the parent query as MUST or SHOULD
	 * according to the parent's operator.
	 */
	private BooleanQuery addQueryFromFilterGroup(BooleanQuery query, FilterGroup filterGroup, boolean and, String language) throws Exception {
		BooleanQuery subQuery = new BooleanQuery();
			
		// group operator 1 combines the filters with AND
		for (Filter filter : filterGroup.getFilters()){
			addQueryFromFilter(subQuery, filter,filterGroup.getGroupOperator() == 1 ,language);
		}	
		
		// True only when the group has clauses and every one of them is MUST_NOT.
		boolean onlyProhibited = subQuery.getClauses() != null && subQuery.getClauses().length > 0;
		if (onlyProhibited){
			for (BooleanClause clause : subQuery.getClauses()){
				if (!clause.isProhibited()){
					onlyProhibited = false;
				}
			}
		}
		if (onlyProhibited){
			// exclusions alone need a set of documents to exclude from
			subQuery.add(new MatchAllDocsQuery(), BooleanClause.Occur.SHOULD);
		}
		
		// An empty group is not attached to the parent, so it adds no constraint.
		int stringLength = subQuery.getClauses().length;
		if ((query != null) && (subQuery.getClauses() != null && stringLength > 0)){
			query.add(subQuery, and ? BooleanClause.Occur.MUST : BooleanClause.Occur.SHOULD);
		}
		return subQuery;
	}


	private void addQueryFromPropertyFilter(BooleanQuery query, PropertyFilter filter, boolean and, String language) throws Exception{
		// When getCtrl() is non-empty and the filter is empty, the filter adds no clause.
		if (StringUtils.isNotEmpty(filter.getCtrl())){
			if (filter.isEmpty()){
				return;
			}
		}

		BooleanClause.Occur occur = and ? BooleanClause.Occur.MUST : BooleanClause.Occur.SHOULD;

		// The search value is trimmed, lower-cased and accent-stripped; the accent removal is the
		// same as the one createField applies to values.
		String value = ISOAccentRemover.getString(filter.getStringValue().trim().toLowerCase());


		if (filter.getOperator() == 1){			
			// equals
			query.add(new TermQuery(new Term(filter.getPropertyName(), value)), occur);
		} else if(filter.getOperator() == 2){		
			// not equals
			query.add(new TermQuery(new Term(filter.getPropertyName(), value)), BooleanClause.Occur.MUST_NOT);
		} else if (filter.getOperator() == 22){		
			// starts with

			query.add(new PrefixQuery(new Term(filter.getPropertyName(),value)), occur);

		} else if (filter.getOperator() == 23){
			// ends with
			query.add(new WildcardQuery(new Term(filter.getPropertyName(),"*" + value)), occur);	
			
		} else if(filter.getOperator() == 14){
			// contains

			BooleanQuery likeQuery = new BooleanQuery();

			// A value wrapped in double quotes, with at least one character inside, becomes a
			// single *text* wildcard. Otherwise each space-separated word becomes its own optional
			// wildcard, for example "big red" gives *big* or *red*.
			if (StringUtils.isNotEmpty(value) && value.length() > 2 && value.startsWith("\"") && value.endsWith("\"")){
				String str = value.substring(1, value.length() - 1);								
				likeQuery.add(new WildcardQuery(new Term(filter.getPropertyName(), "*" +  str.trim() + "*")), BooleanClause.Occur.SHOULD);
			} else {

				String[] words = StringUtils.split(value, " ");

				for (String word : words){
					String searchWord = word.trim();

					if (StringUtils.isNotEmpty(searchWord)){
						likeQuery.add(new WildcardQuery(new Term(filter.getPropertyName(), "*" +  searchWord + "*")), BooleanClause.Occur.SHOULD);
					}
				}	
			}

			Analyzer analyzer = getAnalyzer(language);
			QueryParser queryParser = new QueryParser(Version.LUCENE_30, filter.getPropertyName(), analyzer);

			// The analyzer-parsed form of the value is always added as optional, while likeQuery
			// carries the group's MUST or SHOULD.
			query.add(queryParser.parse(value), BooleanClause.Occur.SHOULD);
			query.add(likeQuery, occur);
		} else if (filter.getOperator() == 25){
			// exact value, parsed without analysis
			QueryParser queryParser = new QueryParser(Version.LUCENE_30, filter.getPropertyName(), new KeywordAnalyzer());
			// KeywordAnalyzer keeps each parsed term whole instead of tokenizing it.
			query.add(queryParser.parse(value), occur);

		} else if (filter.getOperator() == 24){	
			// full text, parsed with the language analyzer
		
			Analyzer analyzer = getAnalyzer(language);

			QueryParser queryParser = new QueryParser(Version.LUCENE_30, filter.getPropertyName(), analyzer);
			query.add(queryParser.parse(value), occur);
		}
	}





	/**
	 * Merges the index segments and drops deleted documents; this is skipped when another writer
	 * holds the lock.
	 */
	@Override
	public void optimizeIndex() {
		try {
			Directory directory = FSDirectory.open(getIndexPath());
			try {
				if (! IndexWriter.isLocked(directory)){
					try (LockedIndexWriter indexWriter = openIndexWriter(getIndexPath())) {
						indexWriter.getIndexWriter().optimize();	
					} 
				}
			} finally {
				directory.close();
			}
		}catch(Exception e){
			throw new VDocException("unable to clear optimize index path : " + getIndexPath(), e);
		} 	
	}


	/**
	 * Counts live top-level documents: numDocs minus the documents that carry a PARENT_ID. For
	 * example, 10 live documents of which 3 are attachments give 7. It returns 0 when the index is
	 * locked or absent.
	 */
	@Override
	public int getNbIndexedDocuments() {
		int nbDocs = 0;
		IndexReader indexReader = null;
		IndexSearcher luceneSearcher = null; 
		try {
			Directory directory = FSDirectory.open(getIndexPath());			
			try {
				if (! IndexWriter.isLocked(directory)){
					if (IndexReader.indexExists(directory)){
						indexReader = IndexReader.open(directory, true);
						if (indexReader != null){
							luceneSearcher = new IndexSearcher(directory);
							// Only totalHits is needed, so one result slot is enough; the range
							// takes PARENT_ID terms from "" to "z", both ends included.
							TopDocs topDocs = luceneSearcher.search(new TermRangeQuery("PARENT_ID", "", "z", true, true), 1);
							
							nbDocs = indexReader.numDocs() - topDocs.totalHits;
						}
					}
				}
			} finally {
				directory.close();
			}
		}catch(Exception e){
			String message = "unable get number of indexed documents from index path : " + getIndexPath();
			throw new VDocException(message, e);
		} finally {
			try{
				if (luceneSearcher != null){
					luceneSearcher.close();
				}
				if (indexReader != null){
					indexReader.close();
				}				
			} catch(IOException e){}
		}
 
		return nbDocs;	
	}
	
	/**
	 * Double-checked locking loads the analyzers once. A language with no configured analyzer
	 * falls back to the "default" entry, and the result is null if that entry is also missing.
	 */
	protected Analyzer getAnalyzer(String language) {
		if (analyzers == null){
			synchronized (LuceneIndexer.class){
				if (analyzers == null){
					initAnalyzers();
				}
			}
		}		
		
		Analyzer analyzer = analyzers.get(language);
		if (analyzer == null){
			analyzer = analyzers.get("default");
		}
		return analyzer;
	}	
	
	protected void initAnalyzers() {
		
		// The map is filled in a local variable and published in one assignment, so readers never
		// see a partly built map.
		Map<String, Analyzer> newAnalyzers = new HashMap<String, Analyzer>();
		if (analyzers != null){
			newAnalyzers.putAll(analyzers);
		}		
				
		Configuration analyzersConfig = ConfigurationHelper.getConfiguration("index.lucene.analyzer");		
				
		// Each configuration key is a language and its value is the analyzer class name.
		Iterator<String> languageIterator = CollectionUtils.castToIterator(analyzersConfig.getKeys(), String.class);
		
		while (languageIterator.hasNext()) {
			String language = languageIterator.next();
							
			String analyzerName = analyzersConfig.getString(language);
			
			Class<?> analyzerClass = null;
			try {
				analyzerClass = Class.forName(analyzerName);
			} catch (Exception e) {
				log.warn("Error initializing analyzer " + analyzerName, e);
			}
		
			Analyzer analyzer = null;
					
			if (analyzerClass != null){
				try{
					// A constructor taking a Lucene Version is tried first, then the no-argument
					// constructor. A class that cannot be loaded or built leaves its language
					// unmapped, and that language then falls back to "default".
					analyzer = (Analyzer) analyzerClass.getConstructor(Version.class).newInstance(Version.LUCENE_30);
				} catch(Exception e){}
				
				if (analyzer == null){
					try{
						analyzer = (Analyzer) analyzerClass.newInstance();
					} catch(Exception e){}
				}
			}
			
			if (analyzer != null){
				newAnalyzers.put(language, analyzer);
			}		
		}
		analyzers = newAnalyzers;
	}


	/**
	 * Encodes numbers as fixed-width strings whose string order matches numeric order, for integer
	 * parts of up to 14 digits. Negatives get "n" and positives "p", and "n" sorts before "p".
	 * Example: 12.5 becomes p00000000000012d50000000.
	 */
	public static class LuceneNumberHandler {

		/**
		 * Format of indexed numbers; must not be changed once values are indexed.
		 */
		public static final String NUMBER_FORMAT =  "00000000000000.00000000";

		/**
		 * 
		 * @param num Number
		 * @return String
		 */
		public static String format(Number num){
			// createField never passes null, because the instanceof check excludes it; a direct
			// caller gets null back.
			if (num == null){
				return null;
			}

			NumberFormat numberFormat = new DecimalFormat(NUMBER_FORMAT);

			String latStr = numberFormat.format(num);

			if (latStr.startsWith("-")){
				// Turns the minus into "n" and then inverts the digits, so larger magnitudes sort
				// first. Example: -12.5 becomes n99999999999987d49999999, which sorts before -1's
				// n99999999999998d99999999.
				latStr = invertNegativeDouble("n".concat(latStr.substring(1)));
			} else {
				latStr = "p".concat(latStr);
			}

			latStr = latStr.replaceAll("\\.", "d");

			return latStr;
		}

		/**
		 * 
		 * @param negDbl String
		 * @return String
		 */
		protected static String invertNegativeDouble(String negDbl)
		{
			// Replaces each digit d with 9 - d and leaves the prefix letter and separator
			// unchanged; for example, '2' becomes "7".
			String value = "";
			for (int i = 0; i < negDbl.length(); i++)
			{
				char digit = negDbl.charAt(i);
				if ((digit >= '0') && (digit <= '9'))
				{
					value = value + String.valueOf('9' - digit);
				}
				else 
				{
					value = value + digit;
				}
			}
			return value;
		}
	}


}
