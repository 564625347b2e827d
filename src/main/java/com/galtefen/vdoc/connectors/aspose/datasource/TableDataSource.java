/*
 * Feeds one mail merge region with the rows of a table property. The merge engine calls moveNext
 * before each row and getValue for each field, and each value passes through
 * VDocValuesHelperForMailMerge with the builder and language.
 */
package com.galtefen.vdoc.connectors.aspose.datasource;

import com.aspose.words.DocumentBuilder;
import com.aspose.words.IMailMergeDataSource;
import com.galtefen.vdoc.connectors.aspose.helpers.VDocValuesHelperForMailMerge;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.Collection;
import java.util.List;

/**
 * The rows of a table property of a resource, for a TableStart:&lt;property&gt; mail merge region.
 */
public class TableDataSource implements IMailMergeDataSource {

	private final DocumentBuilder builder;

	private final String tableName;

	private final String language;

	private final List<IResource> rows;

	/**
	 * Starts before the first row, so the first moveNext moves to row 0.
	 */
	private int index = -1;

	public TableDataSource(DocumentBuilder builder, IResource resource, String tableName, String language) {
		this.builder = builder;
		this.tableName = tableName;
		this.language = language;
		Object value = resource.getValue(tableName);
		// A missing value or a value that is not a collection gives an empty list, so the first
		// moveNext returns false and the region gets no rows.
		this.rows = value instanceof Collection ? CollectionUtils.cast((Collection<?>) value, IResource.class) : CollectionUtils.createList();
	}

	public String getTableName() {
		return tableName;
	}

	public boolean moveNext() {
		index++;
		return index < rows.size();
	}

	public boolean getValue(String fieldName, Object[] fieldValue) throws Exception {
		IResource row = rows.get(index);
		if (row.getDefinition().getProperty(fieldName) == null) {
			// Returning false tells the merge engine this source has no such field, which happens
			// when the name is not a property of the row's definition.
			return false;
		}
		Object value = VDocValuesHelperForMailMerge.getValue(row, builder, row.getValue(fieldName), fieldName, language);
		// A known field with no value still counts as found and is merged as empty text.
		fieldValue[0] = value == null ? "" : value;
		return true;
	}
}
