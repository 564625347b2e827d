/*
 * Fills a word-processing attachment with values from the current resource, either by writing into
 * named bookmarks or by running a mail merge, then saves the result as PDF or in its loaded
 * format. treatment reads the attachment, picks the mode from the service definition's
 * valorizationType and resolves a language through extractFileLanguage. It passes the document and
 * one shared DocumentBuilder to the chosen method. In bookmark mode, plain bookmarks are filled at
 * once, while table bookmarks are grouped and handed to buildTableRows, which rebuilds each table
 * with one row per linked resource.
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
import com.galtefen.vdoc.connectors.aspose.callbacks.ImageFieldMergingCallback;
import com.galtefen.vdoc.connectors.aspose.datasource.TableDataSource;
import com.galtefen.vdoc.connectors.aspose.helpers.VDocValuesHelperForBookmarks;
import com.galtefen.vdoc.connectors.aspose.helpers.VDocValuesHelperForMailMerge;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.resource.domain.BaseProperty;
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

@SuppressWarnings("deprecation")
public class WordValorizationServiceConnector extends AsposeServiceConnector {

	private static final long serialVersionUID = -7451365452360147117L;

	/**
	 * A bookmark whose name contains this separator marks a table column: the part before it names
	 * the property holding the row resources, and the part after names the column property. For
	 * example, "lines__amount" is grouped under "lines" and filled from "amount".
	 */
	protected static final String BOOKMARK_SEPARATOR = "__";
	/**
	 * Every generated cell reuses this name for a short-lived bookmark, which is removed right
	 * after it is filled, so a lookup by name finds only the current cell's bookmark.
	 */
	protected static final String BOOKMARK_TEMP_NAME = "bookmark_temp";

	protected static final String FLD_VALORIZATION_TYPE = "valorizationType";
	/**
	 * Any mail merge field containing this marker is a region, and the text after the first colon
	 * goes to TableDataSource, so "TableStart:lines" yields "lines".
	 */
	public static final String TABLE_START_PREFIX = "TableStart:";

	protected void treatment(IAttachment attachment, String inputFileName) throws Exception {
		try (InputStream inputStream = attachment.getInputStream()) {
			Document doc = new Document(inputStream);
			DocumentBuilder builder = new DocumentBuilder(doc);

			String valorizationType = (String) getServiceDefinition().getValue(FLD_VALORIZATION_TYPE);
			String language = extractFileLanguage();

			// Any other mode value leaves the document unchanged, but it is still saved below.
			switch (valorizationType) {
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
			ByteArrayOutputStream bos = null;
			ByteArrayInputStream bis = null;

			Boolean outputExportPDF = (Boolean) getServiceDefinition().getValue("outputExportPDF");

			int saveFormat;
			// Before a PDF export, comments are cleared and revisions accepted, so the PDF shows
			// only the final text.
			if (outputExportPDF != null && outputExportPDF.booleanValue()) {
				// Aspose PDF save format
				saveFormat = 40;
				outputFileName = getOutputFileName(attachment, "pdf");
				clearComments(doc);
				acceptAllRevisions(doc);
			} else {
				// Without PDF export, the document is written back in the format it was loaded
				// from.
				saveFormat = doc.getOriginalLoadFormat();
				outputFileName = getOutputFileName(attachment);
			}

			bos = new ByteArrayOutputStream();
			// The whole document is buffered in memory, and its bytes are then wrapped in a stream
			// for saveOutput.
			doc.save(bos, saveFormat);
			bis = new ByteArrayInputStream(bos.toByteArray());
			saveOutput(bis, outputFileName);
		}

	}

	@Override
	protected List<String> getAuthorizedExtensions() {
		return CollectionUtils.createList(new String[] { "doc", "docx", "docm", "odt" });
	}

	private void mailMergeValorization(Document doc, DocumentBuilder builder, String language) throws Exception {
		MailMerge mailMerge = doc.getMailMerge();
		// The callback is set before any execute call, so region merges and the final simple merge
		// both use it.
		mailMerge.setFieldMergingCallback(new ImageFieldMergingCallback());

		String[] docFieldsName = mailMerge.getFieldNames();
		// If the document has no merge fields, nothing is merged and no fields are deleted.
		if (docFieldsName.length > 0) {
			ArrayList<String> fieldNames = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();

			for (String field : docFieldsName) {
				// A field such as "Image:photo" is merged under the name "photo". A name that the
				// resource definition does not know gets an empty value, so the field is cleared
				// rather than left in place.
				if (field.startsWith("Image:")) {
					// Image field
					String imageFieldNameWithoutPrefix = field.replaceFirst("Image:", "");
					if (getResource().getDefinition().getProperty(imageFieldNameWithoutPrefix) == null) {
						fieldNames.add(imageFieldNameWithoutPrefix);
						values.add("");
					} else {
						fieldNames.add(imageFieldNameWithoutPrefix);
						values.add(VDocValuesHelperForMailMerge.getImageValue(getResource(), imageFieldNameWithoutPrefix));
					}
				} else if (field.contains(TABLE_START_PREFIX)) {
					// Table Field
					TableDataSource tableDataSource = new TableDataSource(builder, getResource(), field.split(":")[1], language);
					// Each region is merged as soon as it is met in the loop, before the simple
					// fields are merged together below.
					mailMerge.executeWithRegions(tableDataSource);
				} else // simple field
				{
					if (getResource().getDefinition().getProperty(field) == null) {
						fieldNames.add(field);
						values.add("");
					} else {
						registerMatchedValue(builder, field, field, language, fieldNames, values);
					}
				}
			}

			String[] lstFields = new String[fieldNames.size()];
			// fieldNames and values are parallel lists: each branch adds to both, so index i of
			// one matches index i of the other.
			mailMerge.execute(fieldNames.toArray(lstFields), values.toArray());

			// Removes any merge fields still left in the document after both kinds of merge.
			mailMerge.deleteFields();
		}

	}

	private void registerMatchedValue(DocumentBuilder builder, String propertyName, String fieldName, String language, ArrayList<String> fieldNames,
			ArrayList<Object> values) throws Exception {
		// A null converted value becomes an empty string, so the field is blanked instead of
		// keeping its placeholder.
		Object matchedValue = VDocValuesHelperForMailMerge.getValue(getResource(), builder, getResource().getValue(propertyName), fieldName, language);
		if (matchedValue == null) {
			matchedValue = "";
		}
		fieldNames.add(propertyName);
		values.add(matchedValue);
	}

	private void bookmarkValorization(Document doc, DocumentBuilder builder, String locale) throws Exception {
		Map<String, Collection<Bookmark>> bookmarkHeadersMap = new HashMap<String, Collection<Bookmark>>();

		// this code will find all bookmarks of the document
		BookmarkCollection bookmarkCollection = doc.getRange().getBookmarks();
		Iterator<Bookmark> bookmarkIterator = bookmarkCollection.iterator();
		IResourceDefinition resourceDefinition = getResource().getDefinition();
		while (bookmarkIterator.hasNext()) {
			Bookmark bookmark = bookmarkIterator.next();
			// it's a bookmark of a table
			if (bookmark.getName().contains(BOOKMARK_SEPARATOR)) {
				String tabSysName = bookmark.getName().split(BOOKMARK_SEPARATOR)[0];
				Collection<Bookmark> bookmarkHeaders = bookmarkHeadersMap.get(tabSysName);
				if (bookmarkHeaders == null) {
					bookmarkHeaders = new ArrayList<Bookmark>();
				}
				bookmarkHeaders.add(bookmark);
				bookmarkHeadersMap.put(tabSysName, bookmarkHeaders);
				continue;
			}

			// Only bookmarks named after a property of the resource definition are filled; all
			// others keep their text. The text is cleared first, so the helper writes into an
			// empty bookmark.
			if (resourceDefinition.getProperty(bookmark.getName()) != null) {
				bookmark.setText("");
				// this code will find the value compatible with the bookmark
				Object resourceValue = getResource().getValue(bookmark.getName());
				VDocValuesHelperForBookmarks.setType((IWorkflowInstance) getResource(), resourceValue, bookmark, null, builder, getWorkflowModule(),
						locale);
			}
		}
		buildTableRows(bookmarkHeadersMap, doc, builder, locale);
	}

	private void buildTableRows(Map<String, Collection<Bookmark>> bookmarkHeadersMap, Document doc, DocumentBuilder builder, String locale)
			throws Exception {

		for (Map.Entry<String, Collection<Bookmark>> entry : bookmarkHeadersMap.entrySet()) {
			Table table = null;
			Collection<Bookmark> bookmarkHeaders = entry.getValue();

			// The table is found from the first bookmark of the group. If that bookmark is not
			// inside a cell, the whole group is skipped.
			Cell parentCell = (Cell) bookmarkHeaders.iterator().next().getBookmarkStart().getAncestor(7);
			if (parentCell != null) {

				table = parentCell.getParentRow().getParentTable();

				Collection<IResource> resources = null;
				Object tempValue = getResource().getValue(entry.getKey());
				// If the resource value is null, the table stays untouched. A single value is
				// wrapped in a one-element list, so it produces one row.
				if (tempValue != null) {
					if (tempValue instanceof Collection) {
						resources = (Collection<IResource>) CollectionUtils.cast(tempValue, IResource.class);
					} else {
						resources = (Collection<IResource>) CollectionUtils.cast(CollectionUtils.createList(new Object[] { tempValue }), IResource.class);
					}
					if (table.getRows() != null) {
						// Rows are removed from the end until only the first one remains, so the
						// header row survives and older rows are dropped.
						while ((table.getRows() != null) && (table.getRows().getCount() > 1)) {
							Row row = table.getLastRow();
							if (!row.equals(table.getFirstRow())) {
								table.removeChild(row);
							}
						}
					}

					// With bookmarks lines__label and lines__amount and three resources, the table
					// ends up with the header row plus three rows of two cells each.
					for (IResource resource : resources) {
						Row newRow = new Row(doc);
						newRow.getRowFormat().setAllowBreakAcrossPages(true);
						table.appendChild(newRow);

						for (Bookmark bookmarkTableCellHeader : bookmarkHeaders) {
							Cell cellHeader = (Cell) bookmarkTableCellHeader.getBookmarkStart().getAncestor(7);
							String propertyName = bookmarkTableCellHeader.getName().split(BOOKMARK_SEPARATOR)[1];

							Object resourceValue = resource.getValue(propertyName);

							IProperty property = resource.getDefinition().getProperty(propertyName);
							String label = "";
							// The header label is localized when the property is a BaseProperty
							// and is empty when the property is unknown. It is rewritten for every
							// resource, with the same result each time.
							if ((property instanceof BaseProperty)) {
								label = ((BaseProperty) property).getLabel(locale);
							} else if (property != null) {
								label = property.getLabel();
							}

							bookmarkTableCellHeader.setText(label);

							Cell cell = new Cell(doc);
							// Each new cell takes the width of the header cell that holds its
							// bookmark, so columns stay aligned.
							cell.getCellFormat().setWidth(cellHeader.getCellFormat().getWidth());
							newRow.appendChild(cell);

							cell.appendChild(new Paragraph(doc));
							cell.getFirstParagraph().appendChild(new BookmarkStart(doc, BOOKMARK_TEMP_NAME));
							cell.getFirstParagraph().appendChild(new Run(doc, BOOKMARK_TEMP_NAME));
							cell.getFirstParagraph().appendChild(new BookmarkEnd(doc, BOOKMARK_TEMP_NAME));

							// Number values get alignment 2 and all other values get alignment 0.
							if ((resourceValue instanceof Number)) {
								cell.getFirstParagraph().getParagraphFormat().setAlignment(2);
							} else {
								cell.getFirstParagraph().getParagraphFormat().setAlignment(0);
							}
							Bookmark bookmarkTemp = doc.getRange().getBookmarks().get(BOOKMARK_TEMP_NAME);
							VDocValuesHelperForBookmarks.setType((IWorkflowInstance) getResource(), resourceValue, bookmarkTemp, propertyName, builder,
									getWorkflowModule(), locale);
							// The temporary bookmark is removed before the next cell adds one with
							// the same name.
							bookmarkTemp.remove();
						}
					}
				}
			}
		}
	}

	/**
	 * fileLanguage may be a property, whose value is read from the resource, or
	 * "fromLoggedOnUser", which uses the user's language or else the configured default. Any other
	 * string is used as the language itself. The result is null when the setting is unset, when no
	 * user is logged on, or when the value is of another type.
	 */
	private String extractFileLanguage() {
		String language = null;
		Object value = getServiceDefinition().getValue("fileLanguage");
		if (value == null) {
			return null;
		}
		if (value instanceof IProperty) {
			language = (String) getResource().getValue(((IProperty) value).getName());
		} else if ((value instanceof String)) {
			if ("fromLoggedOnUser".equals(value)) {
				if (getWorkflowModule().getLoggedOnUser() != null) {
					language = getWorkflowModule().getLoggedOnUser().getLanguage();
					if (language == null) {
						language = getWorkflowModule().getConfiguration().getStringProperty("services.TranslationService.translation.default_language");
					}

				}

			} else {
				language = (String) value;
			}
		}
		return language;
	}
}
