// Stand-in for Aspose Words' IMailMergeDataSource: the records of a mail merge region
package com.aspose.words;

public interface IMailMergeDataSource {

	String getTableName() throws Exception;

	boolean moveNext() throws Exception;

	/** puts the value of the field of the current record in fieldValue[0]; false when the record has no such field */
	boolean getValue(String fieldName, Object[] fieldValue) throws Exception;
}
