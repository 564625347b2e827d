/*
 * Fills a Word-family template attachment with values from the current resource and saves the
 * result, either in its original format or as PDF. treatment loads the document, reads the
 * service's valorizationType setting and sends the document to bookmark filling or mail-merge
 * filling, both using the language returned by extractFileLanguage. Bookmark filling writes plain
 * bookmarks straight from matching resource properties and groups bookmarks named like
 * table__property by table name, and buildTableRows then rebuilds each group's table with one row
 * per linked resource. Mail merge fills TableStart regions through a TableDataSource, then fills
 * all plain fields in a single execute call and deletes the fields still left.
 */
package com.galtefen.vdoc.connectors.aspose.services;

import com.aspose.words.Bookmark;
import com.aspose.words.BookmarkCollection;
import com.aspose.words.BookmarkEnd;
import com.aspose.words.BookmarkStart;
import com.aspose.words.Cell;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.MailMerge;
import com.aspose.words.Paragraph;
import com.aspose.words.Row;
import com.aspose.words.Run;
import com.aspose.words.Table;
import com.galtefen.vdoc.connectors.aspose.datasource.TableDataSource;
import com.galtefen.vdoc.connectors.aspose.helpers.VDocValuesHelperForBookmarks;
import com.galtefen.vdoc.connectors.aspose.helpers.VDocValuesHelperForMailMerge;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.utils.CollectionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WordValorizationServiceConnector extends AsposeServiceConnector {
	
	/**
	 * Bookmark names containing this separator mark table columns: for "lines__amount", "lines" is
	 * the resource property holding the row resources and "amount" is the property shown in that
	 * column.
	 */
	protected static final String BOOKMARK_SEPARATOR = "__";
	/**
	 * Name of the short-lived bookmark put into each new table cell so setType can write the
	 * value; it is removed right after, so at most one bookmark with this name exists at a time.
	 */
	protected static final String BOOKMARK_TEMP_NAME = "bookmark_temp";
	/**
	 * Service-definition field whose value "bookmarks" or "mailmerge" picks the filling method;
	 * any other value leaves the document unfilled, but it is still saved.
	 */
	protected static final String FLD_VALORIZATION_TYPE = "valorizationType";
	private static final long serialVersionUID = -7451365452360147117L;
	
	@Override
	protected void treatment(IAttachment attachment, String inputFileName) throws Exception
	{
		try (InputStream inputStream = attachment.getInputStream();) 
		{
			Document doc = new Document(inputStream);
			DocumentBuilder builder = new DocumentBuilder(doc);
			
			String valorizationType = (String) this.getServiceDefinition().getValue(FLD_VALORIZATION_TYPE);
			String language = extractFileLanguage();
			
			switch (valorizationType) 
			{
				case "bookmarks":
					bookmarkValorization(doc, builder, language);
					break;
					
				case "mailmerge":
					mailMergeValorization(doc, builder, language);
					break;
					
				default:
					break;
			}
			
			String outputFileName = null;
			int saveFormat;
			ByteArrayOutputStream bos = null;
			ByteArrayInputStream bis = null;
			// Only a Boolean true gives PDF output; null or false keeps the original load format
			// and the output name from getOutputFileName(attachment).
			Boolean outputExportPDF = (Boolean)getServiceDefinition().getValue("outputExportPDF");
			if (outputExportPDF != null && outputExportPDF)
			{
				// PDF save format
				saveFormat = 40;
				
				outputFileName = this.getOutputFileName(attachment, "pdf");
				// Comments are cleared and revisions accepted only on the PDF path; output in the
				// original format keeps both.
				this.clearComments(doc);
				this.acceptAllRevisions(doc);
			}
			else
			{
				saveFormat = doc.getOriginalLoadFormat();
				outputFileName = this.getOutputFileName(attachment);
			}
			
			// The whole document is written to memory and then wrapped as an input stream for
			// saveOutput.
			bos = new ByteArrayOutputStream();
			doc.save(bos, saveFormat);
			bis = new ByteArrayInputStream(bos.toByteArray());
			
            this.saveOutput(bis, outputFileName);
		}
	}
	
	@Override
	protected List<String> getAuthorizedExtensions() {
		return CollectionUtils.createList(new String[]{"doc", "docx", "odt"});
	}
	
	/**
	 * Does nothing, not even deleteFields, when the document has no merge fields. Region fields
	 * are merged as soon as they are met, each with its own TableDataSource; plain fields are
	 * collected and merged together afterwards.
	 */
	private void mailMergeValorization(Document doc, DocumentBuilder builder, String language) throws Exception 
	{
		MailMerge mailMerge = doc.getMailMerge();
		String[] docFieldsName = mailMerge.getFieldNames();
		if (docFieldsName.length > 0) 
		{
			ArrayList<String> tempMatchedFields = new ArrayList<>();
			ArrayList<Object> tempMatchedvalues = new ArrayList<>();

			for (String field : docFieldsName) 
			{
				if (field.contains("TableStart:")) 
				{
					// For "TableStart:lines", split(":")[1] gives "lines", the resource property
					// name handed to TableDataSource.
					TableDataSource tableDataSource = new TableDataSource(builder,
							getResource(), field.split(":")[1], language);
					mailMerge.executeWithRegions(tableDataSource);
				} 
				else {
					// A field that is not a property of the resource definition is still merged,
					// with "", so its placeholder is blanked.
					if (getResource().getDefinition().getProperty(field) == null) 
					{
						tempMatchedFields.add(field);
						tempMatchedvalues.add("");
					} 
					else 
					{
						Object matchedValue = VDocValuesHelperForMailMerge.getValue(getResource(), builder, getResource().getValue(field), field, language);
						
						if (matchedValue == null)
							matchedValue = "";
						
						tempMatchedFields.add(field);
						tempMatchedvalues.add(matchedValue);
					}
				}
			}
			// The two lists grow together, so index i of the names matches index i of the values
			// in execute.
			String[] matchedFields = new String[tempMatchedFields.size()];
			mailMerge.execute(tempMatchedFields.toArray(matchedFields), tempMatchedvalues.toArray());

			// Clean rest of the fields
			mailMerge.deleteFields();
		}
	}
	
	/**
	 * Plain bookmark names that match a resource property are emptied and then filled through
	 * setType with a null property name; other plain bookmarks are left as they are. The cast to
	 * IWorkflowInstance requires the current resource to be a workflow instance.
	 */
	private void bookmarkValorization(Document doc, DocumentBuilder builder, String language) throws Exception 
	{
		// Loop over all bookmarks and insert field values
		Map<String, Collection<Bookmark>> bookmarkHeadersMap = new HashMap<>();

		BookmarkCollection bookmarkCollection = doc.getRange().getBookmarks();
		Iterator<Bookmark> bookmarkIterator = bookmarkCollection.iterator();
		IResourceDefinition resourceDefinition = getResource().getDefinition();
		while (bookmarkIterator.hasNext())
		{
			Bookmark bookmark = bookmarkIterator.next();
			if (bookmark.getName().contains(BOOKMARK_SEPARATOR)) 
			{
				String tabSysName = bookmark.getName().split(BOOKMARK_SEPARATOR)[0];
				// Get-or-create grouping: "lines__label" and "lines__amount" both land in the list
				// under "lines", kept in iteration order, which later fixes the column order.
				Collection<Bookmark> bookmarkHeaders = bookmarkHeadersMap.get(tabSysName);
				if (bookmarkHeaders == null) 
				{
					bookmarkHeaders = new ArrayList<>();
				}
				bookmarkHeaders.add(bookmark);
				bookmarkHeadersMap.put(tabSysName, bookmarkHeaders);
			} 
			else 
			{
				if (resourceDefinition.getProperty(bookmark.getName()) != null) 
				{
					bookmark.setText("");
					Object resourceValue = getResource().getValue(bookmark.getName());
					VDocValuesHelperForBookmarks.setType((IWorkflowInstance) getResource(), resourceValue, bookmark, null, builder, getWorkflowModule(), language);
				}
			}
		}
		// Tables are rebuilt only after every plain bookmark has been handled.
		buildTableRows(bookmarkHeadersMap, doc, builder, language);
	}
	
	/**
	 * The table of each group is found from the cell of its first bookmark only. When that
	 * bookmark is outside a table, or the resource value for the group is null, the table is left
	 * untouched.
	 */
	private void buildTableRows(Map<String, Collection<Bookmark>> bookmarkHeadersMap, Document doc, DocumentBuilder builder, String language) throws Exception 
	{
		for (Map.Entry<String, Collection<Bookmark>> entry : bookmarkHeadersMap.entrySet()) 
		{
			Table table = null;
			Collection<Bookmark> bookmarkHeaders = entry.getValue();

			// 7 = cell node type
			Cell parentCell = (Cell) bookmarkHeaders.iterator().next().getBookmarkStart().getAncestor(7);

			if (parentCell != null) 
			{
				// The table in the entry
				table = parentCell.getParentRow().getParentTable();
				Collection<IResource> resources = null;

				// The table values
				Object tempValue = getResource().getValue(entry.getKey());

				if (tempValue != null) 
				{
					// Verify if the value is a collection
					if (tempValue instanceof Collection<?>) 
					{
						// A collection value yields one row per element; a single value is wrapped
						// in a one-element list, so it yields one row.
						resources = CollectionUtils.cast(tempValue, IResource.class);
					} 
					else 
					{
						// Build a list from the single value
						resources = CollectionUtils.cast(CollectionUtils.createList(new Object[]{tempValue}), IResource.class);
					}

					// We remove all rows, the first one won't be removed because
					// it's needed as a model
					while (table.getRows() != null && table.getRows().getCount() > 1) 
					{
						// Removes the last row until one remains: with 3 rows, rows 3 and 2 go and
						// the first row stays as the header holding the column bookmarks.
						Row row = table.getLastRow();
						if (!row.equals(table.getFirstRow())) 
						{
							table.removeChild(row);
						}
					}

					// Loop Over Collection
					for (IResource resource : resources) 
					{
						Row newRow = new Row(doc);
						newRow.getRowFormat().setAllowBreakAcrossPages(true);

						table.appendChild(newRow);

						// Create cells related to bookmarks
						for (Bookmark bookmarkTableCellHeader : bookmarkHeaders) 
						{
							Cell cellHeader = (Cell) bookmarkTableCellHeader.getBookmarkStart().getAncestor(7);

							// The text after the first separator names the column property, read
							// from the row resource and its own definition.
							String propertyName = bookmarkTableCellHeader.getName().split(BOOKMARK_SEPARATOR)[1];
							Object resourceValue = resource.getValue(propertyName);
							IProperty property = resource.getDefinition().getProperty(propertyName);
							// The header bookmark gets the property label, or "" when the row
							// resource's definition has no such property; it is set again for
							// every row.
							String label = property == null ? "" : property.getLabel();
							
							// Set label as text for bookmark
							bookmarkTableCellHeader.setText(label);

							// Create the new cell
							Cell cell = new Cell(doc);
							// The width is copied from the header cell so the new cell lines up
							// under its column.
							cell.getCellFormat().setWidth(cellHeader.getCellFormat().getWidth());
							newRow.appendChild(cell);
							cell.appendChild(new Paragraph(doc));

							// Append a bookmark temp for set type valorization
							cell.getFirstParagraph().appendChild(new BookmarkStart(doc, BOOKMARK_TEMP_NAME));
							// The Run between start and end gives the temporary bookmark content
							// for setType to replace.
							cell.getFirstParagraph().appendChild(new Run(doc, BOOKMARK_TEMP_NAME));
							cell.getFirstParagraph().appendChild(new BookmarkEnd(doc, BOOKMARK_TEMP_NAME));
							
							// Numbers are right aligned, other values left aligned
							if (resourceValue instanceof Number) 
							{
								cell.getFirstParagraph().getParagraphFormat().setAlignment(2);
							} 
							else 
							{
								cell.getFirstParagraph().getParagraphFormat().setAlignment(0);
							}
							
							// Lookup by name finds this cell's bookmark because the previous one
							// was removed at the end of the last pass.
							Bookmark bookmarkTemp = doc.getRange().getBookmarks().get(BOOKMARK_TEMP_NAME);
							
							// The main resource is passed as the workflow instance, while the
							// value comes from the row resource; unlike plain bookmarks, the
							// property name is given.
							VDocValuesHelperForBookmarks.setType((IWorkflowInstance) getResource(), resourceValue, bookmarkTemp, propertyName, builder, getWorkflowModule(), language);
							
							// Removing the bookmark frees its name for the next cell.
							bookmarkTemp.remove();
						}
					} // Loop Over Collection
				}
			}
		}
	}

	/**
	 * Reads the fileLanguage setting: null gives null; an IProperty gives the resource's value for
	 * that property; "fromLoggedOnUser" gives the user's language, or the configured default
	 * translation language when the user has none, and null when nobody is logged on; any other
	 * string is used as is; any other type gives null.
	 */
	private String extractFileLanguage() {
		String language = null;

		Object value = getServiceDefinition().getValue("fileLanguage");
		// Default value
		if (value == null) {
			return null;
		} 
		else 
		{
			// Case one Property --> Get it's Value
			if (value instanceof IProperty)
			{
				language = (String) getResource().getValue(((IProperty) value).getName());
			}
			// Case of String --> analyse it's content
			else if (value instanceof String) 
			{
				// Case of keyword FromLoggedOnUser
				if ("fromLoggedOnUser".equals(value)) 
				{
					if (getWorkflowModule().getLoggedOnUser() != null) 
					{
						// Get the language from the LoggedOnUser
						language = getWorkflowModule().getLoggedOnUser().getLanguage();
						// Case if the user has no language defined
						if (language == null) 
						{
							language = getWorkflowModule()
									.getConfiguration().getStringProperty("services.TranslationService.translation.default_language");
						}
					}
				} 
				else 
				{
					// Get the fixed value
					language = (String) value;
				}
			}
		}
		return language;
	}
}
