/*
 * Converts a library file resource to and from an XML document whose root element holds header,
 * history and body children. On export, resourceToXML stores the directory and library modules and
 * the attachment options in fields, fills the header, history and body through the build helpers,
 * and writes the document to the stream; objectToXML chooses the child element from each value's
 * Java type. On import, xmlToResource reads the document and either updates a given resource or
 * creates a new file in the folder or library named by protocol URI. It turns each body child into
 * a value through the static importer map, keyed by element name, and does all of this in a
 * library-module transaction that is rolled back on any Throwable. The build helpers read
 * libraryModule, attachmentsFolder and the include flags, so they rely on a resourceToXML overload
 * having set those fields first.
 */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.vdoc.core.exceptions.UnsupportedMethodException;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.impl.base.BaseTransformer;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.ITransformer;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.sdk.utils.DateUtils;
import com.galtefen.vdoc.sdk.utils.XMLUtils;
import com.galtefen.vdp.storage.tool.GuidGenerator;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.StreamUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Export options live in instance fields that each export call reads and partly overwrites, so one
 * instance carries state from one call to the next.
 */
public class PortalResourceTransformer extends BaseTransformer implements ITransformer {

	// ---------------------------------------------------------------------------------
	private static final long serialVersionUID = -3261817578738006718L;

	// ---------------------------------------------------------------------------------
	public static final String prefix = "";

	// ---------------------------------------------------------------------------------
	protected IDirectoryModule directoryModule;
	/**
	 * Set at the start of each resourceToXML call and used by buildXMLHeader and buildXMLBody to
	 * list a file's attachments.
	 */
	protected ILibraryModule libraryModule;
	/**
	 * When non-null, attachmentToXML writes attachment contents to files under this directory
	 * instead of inlining them; the four-argument resourceToXML resets it to null in its finally
	 * block.
	 */
	protected File attachmentsFolder;
	/**
	 * Consulted only when attachmentsFolder is null; when true, the attachment bytes are embedded
	 * as a Base64 data attribute. The four-argument resourceToXML overwrites it with its argument,
	 * and the shorter overloads pass the current value back in.
	 */
	protected boolean includeAttachmentsContent;
	/**
	 * Adds a label attribute next to the name attribute on every typed body element that has a
	 * property.
	 */
	protected boolean includeLabels = true;
	protected boolean includeLinkedWorkflowInstances = true;
	protected boolean includeStorageResources = false;
	protected boolean includeLinkedResources = true;
	/**
	 * Only matters in folder mode: attachment files are named by a generated GUID and the content
	 * element gets a guid attribute instead of filepath.
	 */
	protected boolean useGuid = false;
	protected boolean stopExecutionOnCriticalError = false;

	// ---------------------------------------------------------------------------------
	protected PortalResourceTransformer(IModule module) {
		// The module given here is the one the import methods cast to ILibraryModule,
		// PortalLibraryModule or PortalModule, so those methods need a library module.
		super(module);
	}

	// ---------------------------------------------------------------------------------
	public interface IXMLImporter {
		/**
		 * Turns one XML element into the value passed to setValue; returning null makes the
		 * callers skip that field. The parameter carries the dir argument of xmlToResource, or
		 * null.
		 */
		public Object importXML(IResource res, Element element, Object parameter);
	}

	// ---------------------------------------------------------------------------------

	protected static HashMap xmlImportersMap = new HashMap();

	static {
		// Fallback that getImporter returns for any unknown element name, so unrecognised body
		// children are silently ignored.
		xmlImportersMap.put("null", new IXMLImporter() {
			public Object importXML(IResource res, Element element, Object parameter) {
				return null;
			}
		});

		// ---------------------------------------------------------------------------------

		xmlImportersMap.put("string", new IXMLImporter() {
			// Returns the value attribute unchanged; by W3C DOM rules a missing attribute reads as
			// an empty string, which is still stored.
			public Object importXML(IResource res, Element element, Object parameter) {
				String attrValue = element.getAttribute("value");
				return attrValue;
			}

		});

		// ---------------------------------------------------------------------------------

		xmlImportersMap.put("float", new IXMLImporter() {
			// Float.parseFloat throws on an empty or malformed value, and that error reaches
			// xmlToResource's catch and rolls the transaction back. floatToXML always writes '.'
			// as the separator, for example "12.5", which parseFloat reads back the same way.
			public Object importXML(IResource res, Element element, Object parameter) {
				Float attrValue = new Float(Float.parseFloat(element.getAttribute("value")));
				return attrValue;
			}
		});

		// ---------------------------------------------------------------------------------

		xmlImportersMap.put("date", new IXMLImporter() {
			// Reads the text format written by dateToString and stores it as a Timestamp.
			public Object importXML(IResource res, Element element, Object parameter) {
				Date date = parseDate(element.getAttribute("value"));
				return new Timestamp(date.getTime());
			}
		});

		// ---------------------------------------------------------------------------------

		xmlImportersMap.put("file", new IXMLImporter() {
			// Finds the attachment content in one of three places, in this order: a guid in the
			// upload directory, an absolute filepath, or inline Base64 data. It then returns the
			// native object of the attachment newly added to the file.
			public Object importXML(IResource res, Element element, Object parameter) {
				IAttachment attach = null;
				XMLUtil.getAttribute(element.getParentNode(), "@name");
				String fileName = XMLUtil.getAttribute(element, "content/@name");
				String fullPathName = XMLUtil.getAttribute(element, "content/@filepath");
				String guidName = XMLUtil.getAttribute(element, "content/@guid");
				try {
					if (StringUtils.isNotEmpty(guidName)) {
						// The guid names a file in the upload directory; if that file is not a
						// readable regular file, null is returned and the field is skipped.
						File src = new File(Constants.UPLOAD_DIR + File.separator + guidName);
						if (src == null || !src.isFile() || !src.canRead()) {
							return null;
						}
						// getName drops any directory part from content/@name, so "docs/a.pdf"
						// becomes "a.pdf". The upload is renamed to that short name so the
						// attachment is added under it.
						File dst = new File(Constants.UPLOAD_DIR + File.separator + new File(fileName).getName());
						src.renameTo(dst);
						ILibraryModule module = (ILibraryModule) res.getModule();
						attach = module.addAttachment((IFile) res, dst);
						// The renamed upload is deleted once addAttachment has returned.
						dst.delete();
						Object obj = attach.getNativeObject();
						return obj;
					}
					// This is the filepath form that attachmentToXML writes in folder mode when
					// useGuid is off.
					if (StringUtils.isNotEmpty(fullPathName)) {
						File src = new File(fullPathName);
						if (src == null || !src.isFile() || !src.canRead()) {
							return null;
						}
						// The file's own name must match content/@name, for example a filepath
						// ending in "a.png" with name "a.png"; on a mismatch null is returned and
						// nothing is attached.
						if (!fileName.equals(src.getName())) {
							return null;
						}
						ILibraryModule module = (ILibraryModule) res.getModule();
						attach = module.addAttachment((IFile) res, src);
						Object obj = attach.getNativeObject();
						return obj;
					} else {
						// This is the inline form written when no folder is given and attachment
						// content is included; the bytes are decoded with the same two flags
						// setAttributeBase64 used.
						Element ld = DomHelper.getElement(element, "content");
						byte[] b = DomHelper.getAttributeBase64(ld, "data", false, false);
						InputStream in = new ByteArrayInputStream(b);
						// The module is cast to PortalLibraryModule because this overload takes a
						// file name and a stream instead of a File.
						attach = ((PortalLibraryModule) res.getModule()).addAttachment((IFile) res, fileName, in);
						Object obj = attach.getNativeObject();
						return obj;
					}
				} catch (Exception ei) {
					// Checked failures are wrapped so they can leave importXML; xmlToResource
					// catches Throwable, so this still ends in a rollback and an IOException.
					throw new RuntimeException(ei);
				}
			}
		});

		// ---------------------------------------------------------------------------------

		xmlImportersMap.put("collection", new IXMLImporter() {
			// Imports each child element with the importer for its own element name, so nested
			// collections recurse, and drops null results. A collection with no child elements
			// returns null, which leaves the field unchanged.
			public Object importXML(IResource res, Element element, Object parameter) {
				List elements = XMLUtil.selectNodes(element, "*");
				if (elements.isEmpty())
					return null;
				ArrayList arrElementsValue = new ArrayList();

				Iterator iterElement = elements.iterator();
				while (iterElement.hasNext()) {
					Element ele = (Element) iterElement.next();
					// Nested elements are looked up only by element name; their name and label
					// attributes are ignored here.
					Object obj = getImporter(ele.getNodeName()).importXML(res, ele, parameter);
					if (obj != null) {
						arrElementsValue.add(obj);
					}
				}
				return arrElementsValue;
			}
		});
	}

	/**
	 * Lookup by element name; a missing key, including null, falls back to the "null" importer, so
	 * the result is never null.
	 */
	protected static IXMLImporter getImporter(String type) {
		Object obj = xmlImportersMap.get(type);
		if (obj != null)
			return (IXMLImporter) xmlImportersMap.get(type);
		return (IXMLImporter) xmlImportersMap.get("null");
	}

	// ---------------------------------------------------------------------------------

	public void resourceToXML(IResource srcResource, OutputStream stream, File atDir, boolean bAttContent) throws IOException {
		// These module references are read by the build helpers during this call and released in
		// the finally block.
		directoryModule = Modules.getDirectoryModule();
		libraryModule = Modules.getLibraryModule();
		attachmentsFolder = atDir;
		includeAttachmentsContent = bAttContent;

		// ---------------------------------------------------------------------------------

		org.w3c.dom.Document docResult = DomHelper.newDocument();
		// The class attribute written here is checked by both xmlToResource methods when they
		// decide what to create or return.
		org.w3c.dom.Element dsResourcePortal = DomHelper.addElement(docResult, "resource");
		dsResourcePortal.setAttribute("xmlns:d1", "http://www.galtefen.com/portal/document");
		dsResourcePortal.setAttribute("class", IFile.class.getName());

		// Header, history and body are added empty before filling, so they appear in this order
		// even if filling fails.
		Element dsHeaderPortal = DomHelper.addElement(dsResourcePortal, "header");
		Element dsHistoryPortal = DomHelper.addElement(dsResourcePortal, "history");
		Element dsBodyPortal = DomHelper.addElement(dsResourcePortal, "body");

		// ---------------------------------------------------------------------------------

		try {
			// If a step throws, the later steps are skipped, but the handler below can let the
			// partly built document be written anyway.
			buildXMLHeader(dsHeaderPortal, srcResource);
			buildXMLHistory(dsHistoryPortal, srcResource);
			buildXMLBody(dsBodyPortal, srcResource);
		}

		// ---------------------------------------------------------------------------------
		catch (Exception ex) {
			// With a Navigator, the error is handed to processErrors and execution continues to
			// write the document; without one, the error is wrapped in UnsupportedMethodException
			// and nothing is written.
			Navigator rootNavigator = Navigator.getNavigator();
			if (null == rootNavigator)
				throw new UnsupportedMethodException(ex);
			rootNavigator.processErrors(ex, true);
		}

		finally {
			// Reset so that a later subset export on this instance, which does not set the field,
			// inlines content instead of writing files here.
			attachmentsFolder = null;

			// Released even after an error; the fields still refer to the released modules
			// afterwards.
			Modules.releaseModule(directoryModule);
			Modules.releaseModule(libraryModule);
		}

		// ---------------------------------------------------------------------------------

		DomWriter.stdWrite(docResult, stream, true);
	}

	/**
	 * Reuses the current includeAttachmentsContent value, so an earlier setter call or export
	 * keeps applying.
	 */
	public void resourceToXML(IResource srcResource, OutputStream stream, File atDir) throws IOException {
		resourceToXML(srcResource, stream, atDir, includeAttachmentsContent);
	}

	/**
	 * A null folder means attachments are only referenced by URI, plus inline data if
	 * includeAttachmentsContent is set.
	 */
	public void resourceToXML(IResource srcResource, OutputStream stream) throws IOException {
		resourceToXML(srcResource, stream, null, includeAttachmentsContent);
	}

	/**
	 * Creates a new file resource; see the two-argument overload that takes a directory.
	 */
	public IResource xmlToResource(InputStream stream) throws IOException {
		return xmlToResource(stream, null);
	}

	/**
	 * Updates an existing resource in place; with a null resource it returns null before reading
	 * the stream.
	 */
	public IResource xmlToResource(IResource resource, InputStream stream) throws IOException {
		if (null == resource)
			return null;

		// The document is parsed before the transaction starts, so malformed XML throws without
		// any rollback being needed.
		Document docResult = DomReader.stdRead(stream);
		ILibraryModule libModule = (ILibraryModule) getModule();

		try {
			// Everything up to commitTransaction runs in one transaction; any Throwable in between
			// leads to a rollback.
			libModule.beginTransaction(this);

			Element headerElement = XMLUtil.selectSingleElement(docResult, "resource/header");
			// Renames, re-describes and re-dates the resource from the header before the body
			// values are applied.
			updateHeader(headerElement, resource);

			// Each body child is dispatched by its element name, such as string, float, date, file
			// or collection.
			List bodyFieldList = XMLUtil.selectNodes(docResult, "resource/body/*");

			Iterator iterField = bodyFieldList.iterator();
			while (iterField.hasNext()) {

				Element element = (Element) iterField.next();

				IXMLImporter importer = getImporter(element.getNodeName());
				Object object = importer.importXML(resource, element, null);
				// Unknown element types, missing attachment files and empty collections give null,
				// so that field keeps its current value.
				if (null == object)
					continue;

				// The name attribute written by the export matches the property name, so the value
				// returns to the same field.
				String strField = element.getAttribute("name");
				resource.setValue(strField, object);
			}
			// The values are saved before importHistory adds snapshots, and both happen before the
			// commit.
			resource.save();

			// Each child of the history element is added as a new snapshot, whether it is an entry
			// or a snapshot.
			importHistory(resource, XMLUtil.selectSingleElement(docResult, "resource"));

			libModule.commitTransaction(this);

			// The class is checked only after the commit. An empty class returns getFile(id),
			// IFile returns getFile with the id as a string, and any other class returns null
			// although the changes are already committed.
			String strClass = XMLUtils.getAttribute(docResult, "resource/@class");
			if (StringUtils.isEmpty(strClass))
				return libModule.getFile(resource.getId());
			if (!IFile.class.getName().equals(strClass))
				return null;

			return libModule.getFile(resource.getId().toString());
		}

		// ---------------------------------------------------------------------------------

		catch (Throwable th) {
			// Catches every Throwable, including the RuntimeException from the file importer; only
			// the localized message is carried into the IOException.
			libModule.rollbackTransaction(this);
			throw new IOException(th.getLocalizedMessage());
		}

		// ---------------------------------------------------------------------------------
	}

	// ---------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------

	private void updateHeader(Element headerElement, IResource resource) {

		// ---------------------------------------------------------------------------------
		// Reference

		String reference = headerElement.getAttribute("reference");
		// An empty reference keeps the current name; a different one renames the file.
		if (StringUtils.isNotEmpty(reference)) {
			if (!resource.getName().equals(reference)) {
				((IFile) resource).setName(reference);
			}
		}

		// ---------------------------------------------------------------------------------
		// Description

		String description = headerElement.getAttribute("description");
		// An empty description keeps the current one rather than clearing it.
		if (StringUtils.isNotEmpty(description)) {
			if (!description.equals(((IFile) resource).getDescription())) {
				((IFile) resource).setDescription(description);
			}
		}

		// ---------------------------------------------------------------------------------
		// Editor

		String editor = headerElement.getAttribute("editor");
		// Only a non-empty editor attribute changes the modifier, resolved to a user by login.
		if (StringUtils.isEmpty(editor)) {
			if (((PortalLibraryModule) module).getCurrentContext() != null) {
				IUser user = ((PortalLibraryModule) module).getCurrentContext().getUser();
				if (user != null)
					editor = user.getLogin();
			}
			if (StringUtils.isEmpty(editor))
				editor = ((IFile) resource).getCreatedBy().getLogin();
		} else {
			((IFile) resource).setModifiedBy(((PortalLibraryModule) module).getUserByLogin(editor));
		}

		// ---------------------------------------------------------------------------------
		// Created date

		String created = headerElement.getAttribute("created-date");
		// extractNotNullDate turns a missing date into the current time, so both dates are always
		// overwritten on update.
		resource.setCreatedDate(extractNotNullDate(created));

		// ---------------------------------------------------------------------------------
		// Modified date

		String modified = headerElement.getAttribute("modified-date");
		resource.setModifiedDate(extractNotNullDate(modified));

	}

	// ---------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------

	private void buildXMLHeader(Element element, IResource res) throws Exception {
		if (!(res instanceof IResource)) {
			return;
		}
		// Header export needs an IFile; any other resource type throws here and is handled by the
		// export's catch block.
		IFile file = (IFile) res;

		// These attributes are the ones xmlToResource reads back: reference, description, creator,
		// editor, the two dates, and the folder and library protocol URIs.
		element.setAttribute("id", res.getId().toString());
		element.setAttribute("reference", res.getName());
		element.setAttribute("protocol-uri", file.getProtocolURI(true));
		element.setAttribute("description", file.getDescription());
		element.setAttribute("creator", res.getCreatedBy().getLogin());
		// The editor is written only when a modifier exists; on import, a missing editor falls
		// back to the creator.
		if (res.getModifiedBy() != null)
			element.setAttribute("editor", res.getModifiedBy().getLogin());
		element.setAttribute("created-date", dateToString(res.getCreatedDate()));
		element.setAttribute("modified-date", dateToString(res.getModifiedDate()));
		// The user's full name, or an empty string when the file is not checked out.
		element.setAttribute("checked-out-by", (file.checkedOutBy() != null ? file.checkedOutBy().getFullName() : ""));
		// The library and folder protocol URIs tell the import where to create the file: the
		// folder first, then the library.
		ILibrary lib = file.getLibrary();
		Element libraryElement = DomHelper.addElement(element, "library");
		libraryElement.setAttribute("id", lib.getId().toString());
		libraryElement.setAttribute("name", lib.getName());
		libraryElement.setAttribute("protocol-uri", lib.getProtocolURI(true));
		IFolder folder = file.getParentFolder();
		Element folderElement = DomHelper.addElement(element, "folder");
		folderElement.setAttribute("id", folder.getId().toString());
		folderElement.setAttribute("name", folder.getName());
		folderElement.setAttribute("protocol-uri", folder.getProtocolURI(true));
		// The resource-definition element is optional and appears only when the resource has a
		// definition.
		if (res.getDefinition() != null) {
			Element resourceDefinitionElement = DomHelper.addElement(element, "resource-definition");
			resourceDefinitionElement.setAttribute("id", res.getDefinition().getId().toString());
			resourceDefinitionElement.setAttribute("name", res.getDefinition().getName());
		}
		// A null attachment list writes no attachments element; an empty list writes an empty one.
		Collection col = libraryModule.getAttachments(file);
		if (col == null)
			return;
		// The attachments are written with a null property, so they carry no name or label, and in
		// folder mode they go to the "attachments" subfolder.
		Element ele = DomHelper.addElement(element, "attachments");
		Iterator iterator = col.iterator();
		while (iterator.hasNext()) {
			IAttachment att = (IAttachment) iterator.next();
			attachmentToXML(ele, null, att);
		}
	}

	// ---------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------

	public void buildXMLHistory(Element element, IResource res) {
		// All events are written first, then all snapshots, into the same history element;
		// importHistory later reads both kinds the same way.
		Collection collection = res.getHistory().getEvents();
		Iterator iterEvent = collection.iterator();
		while (iterEvent.hasNext()) {
			IResourceHistory.IEvent evt = (IResourceHistory.IEvent) iterEvent.next();
			historyEntryToXML(element, evt);
		}

		collection = res.getHistory().getSnapshots();
		Iterator iteratorSnapshot = collection.iterator();
		while (iteratorSnapshot.hasNext()) {
			IResourceHistory.ISnapshot snapshot = (IResourceHistory.ISnapshot) iteratorSnapshot.next();
			historySnapshotToXML(element, snapshot);
		}
	}

	private void historyEntryToXML(Element element, IResourceHistory.IEvent event) {
		Element ele = DomHelper.addElement(element, "history-entry");
		// Written as the literal "true" or "false".
		ele.setAttribute("customized", (event.isCustomized() ? "true" : "false"));
		ele.setAttribute("name", event.getName());
		ele.setAttribute("label", event.getLabel());
		ele.setAttribute("source", event.getSource());
		ele.setAttribute("date", dateToString(event.getDate()));
		ele.setAttribute("doneBy", event.getDoneBy());
		ele.setAttribute("description", event.getDescription());
		ele.setAttribute("fulfiller", event.getFulfiller().getLogin());
		ele.setAttribute("addresse", event.getAddresse().getLogin());
	}

	private void historySnapshotToXML(Element element, IResourceHistory.ISnapshot snapshot) {
		Element ele = DomHelper.addElement(element, "history-snapshot");
		// The snapshot number is written as decimal text.
		ele.setAttribute("number", String.valueOf(snapshot.getNumber()));
		ele.setAttribute("date", dateToString(snapshot.getDate()));
		ele.setAttribute("doneBy", snapshot.getUserFullname());
		ele.setAttribute("description", snapshot.getDescription());
		// The fulfiller attribute is written only when a fulfiller is set.
		if (snapshot.getFulfiller() != null)
			ele.setAttribute("fulfiller", snapshot.getFulfiller().getLogin());
		if (snapshot.getFulfiller() != null)
			ele.setAttribute("addresse", snapshot.getFulfiller().getLogin());
	}

	// ---------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------

	public void buildXMLBody(Element element, IResource res, Collection collection) throws Exception {
		// The subset overload uses the name attribute of each element in the collection to pick a
		// property. Values are written in the collection's order, not the definition's order.
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			Element ei = (Element) iterator.next();
			String name = ei.getAttribute("name");

			Object v = res.getValue(name);
			IProperty pr = res.getDefinition().getProperty(name);

			objectToXML(element, pr, v);
		}
	}

	public void buildXMLBody(Element element, IResource res) throws Exception {

		// A resource without a definition gets an empty body and no body attachments.
		if (res.getDefinition() == null)
			return;
		// ---------------------------------------------------------------------------------
		Collection col = res.getDefinition().getProperties();
		Iterator iter = col.iterator();
		while (iter.hasNext()) {
			IProperty prop = (IProperty) iter.next();

			Object objValue = res.getValue(prop.getName());
			objectToXML(element, prop, objValue);
		}

		// ---------------------------------------------------------------------------------
		// ATTACHMENTS
		if (res instanceof IFile) {

			// File resources also list their attachments inside the body, in the same form as in
			// the header.
			IFile file = (IFile) res;
			Collection collection = libraryModule.getAttachments(file);
			if (collection == null)
				return;
			Element ele = DomHelper.addElement(element, "attachments");
			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				IAttachment att = (IAttachment) iterator.next();
				attachmentToXML(ele, null, att);
			}
		}
	}

	// ---------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------

	private void objectToXML(Element element, IProperty prop, Object obj) throws Exception {
		// The value is dispatched on its runtime type. A Timestamp is a Date and so becomes a date
		// element, while null, Integer or other types add nothing.
		if (obj instanceof String)
			stringToXML(element, prop, (String) obj);
		else if (obj instanceof Float)
			floatToXML(element, prop, (Float) obj);
		else if (obj instanceof Date)
			dateToXML(element, prop, (Date) obj);
		else if (obj instanceof IAttachment)
			attachmentToXML(element, prop, (IAttachment) obj);
		else if (obj instanceof Collection)
			collectionToXML(element, prop, (Collection) obj);
	}

	// ---------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------

	private void stringToXML(Element element, IProperty prop, String str) {
		// The element name equals the importer key "string", so the value comes back through the
		// same importer.
		Element stringElement = DomHelper.addElement(element, "string");
		if (prop != null) {
			stringElement.setAttribute("name", prop.getName());
			if (includeLabels)
				stringElement.setAttribute("label", prop.getLabel());
		}
		stringElement.setAttribute("value", notNull(str));
	}

	// ---------------------------------------------------------------------------------

	private void floatToXML(Element element, IProperty prop, Float f) {
		// There is no grouping and no trailing separator, and DecimalFormat's default of at most
		// three fraction digits applies. For example 1234.5f becomes "1234.5", 3.0f becomes "3",
		// and 0.12345f becomes "0.123".
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setDecimalSeparatorAlwaysShown(false);
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setMinimumFractionDigits(0);
		DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
		// The separator is forced to '.' so Float.parseFloat can read the value back whatever the
		// default locale is.
		decimalFormatSymbols.setDecimalSeparator('.');
		decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

		Element floatElement = DomHelper.addElement(element, "float");
		if (prop != null) {
			floatElement.setAttribute("name", prop.getName());
			if (includeLabels)
				floatElement.setAttribute("label", prop.getLabel());
		}
		floatElement.setAttribute("value", notNull(decimalFormat.format(f)));
	}

	// ---------------------------------------------------------------------------------

	private void dateToXML(Element element, IProperty prop, Date date) {
		// The date is written in DateUtils' text form, which the "date" importer parses back.
		Element dateElement = DomHelper.addElement(element, "date");
		if (prop != null) {
			dateElement.setAttribute("name", prop.getName());
			if (includeLabels)
				dateElement.setAttribute("label", prop.getLabel());
		}
		dateElement.setAttribute("value", notNull(dateToString(date)));
	}

	// ---------------------------------------------------------------------------------

	private void attachmentToXML(Element element, IProperty prop, IAttachment attachment) {
		// The content child always carries the short name and size; the uri, and the filepath,
		// guid or data attribute, depend on the mode.
		Element fileElement = DomHelper.addElement(element, "file");
		if (prop != null) {
			fileElement.setAttribute("name", prop.getName());
			if (includeLabels)
				fileElement.setAttribute("label", prop.getLabel());
		}
		Element contentElement = DomHelper.addElement(fileElement, "content");
		contentElement.setAttribute("name", notNull(attachment.getShortName()));
		contentElement.setAttribute("size", notNull(String.valueOf(attachment.getSize())));

		// Folder mode: the attachment bytes are written to disk and only their location goes into
		// the XML.
		if (attachmentsFolder != null) {
			if (!attachmentsFolder.exists())
				attachmentsFolder.mkdirs();
			// Body attachments go into a subfolder named after their property. Header attachments
			// go into "attachments", or, with useGuid, into the empty child name, which places the
			// files directly in attachmentsFolder.
			File fAtt = new File(attachmentsFolder, (prop == null ? (useGuid ? "" : "attachments") : prop.getName()));
			if (!fAtt.exists())
				fAtt.mkdir();
			try {
				// ---------------------------------------------------------------------------------
				// GUID

				String strGuid = (String) GuidGenerator.generate();
				// With useGuid the file gets the generated GUID as its name, so two attachments
				// with the same name do not overwrite each other; otherwise it uses the attachment
				// name.
				File filePath = new File(fAtt, (useGuid ? strGuid : attachment.getName()));
				attachment.getContent(filePath);

				// ---------------------------------------------------------------------------------

				contentElement.setAttribute("uri", notNull(attachment.getURI()));
				// guid and filepath match the first two branches of the "file" importer.
				if (useGuid)
					contentElement.setAttribute("guid", strGuid);
				else
					contentElement.setAttribute("filepath", notNull(filePath.getAbsolutePath()));
			} catch (Exception e) {
			}
		} else {
			// Inline mode: the uri is always written, and the bytes only when
			// includeAttachmentsContent is set.
			contentElement.setAttribute("uri", notNull(attachment.getURI()));
			ByteArrayOutputStream baos = null;
			try {
				if (includeAttachmentsContent) {
					baos = new ByteArrayOutputStream();
					attachment.getContent(baos);
					// The bytes are encoded with both flags false; the "file" importer decodes
					// with the same flags.
					DomHelper.setAttributeBase64(contentElement, "data", baos.toByteArray(), false, false);
				}
			} catch (Exception e) {
			} finally {
				// The stream is closed in both the success and failure paths; the stream is null
				// when content was not requested.
				StreamUtils.CloseSafe(baos);
			}
		}
	}

	// ---------------------------------------------------------------------------------

	private void collectionToXML(Element element, IProperty prop, Collection collection) throws Exception {
		// Each item gets the collection's property as well, so nested elements carry the same name
		// and label, and nested attachments share the property's subfolder.
		Element collectionElement = DomHelper.addElement(element, "collection");
		if (prop != null) {
			collectionElement.setAttribute("name", prop.getName());
			if (includeLabels)
				collectionElement.setAttribute("label", prop.getLabel());
		}

		for (Iterator iter = collection.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			objectToXML(collectionElement, prop, obj);
		}
	}

	// ---------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------

	protected static String dateToString(Date d) {
		// Shared with the "date" importer through parseDate, so the export and import text formats
		// match.
		return DateUtils.dateToString(d);
	}

	// ---------------------------------------------------------------------------------

	protected static Date parseDate(String date) {
		return DateUtils.parseDate(date);
	}

	// ---------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------

	protected String notNull(String s) {
		// Keeps null out of setAttribute by writing an empty string instead.
		if (s == null)
			return "";
		return s;
	}

	// ---------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------

	public void resourceToXML(IResource srcResource, Collection collection, OutputStream stream) throws IOException {
		// The subset export writes no history element and uses the current attachmentsFolder and
		// includeAttachmentsContent values instead of setting them.
		directoryModule = (IDirectoryModule) ModulesFactory.getDirectoryModule();
		libraryModule = Modules.getLibraryModule();

		org.w3c.dom.Document sDoc = DomHelper.newDocument();

		// ---------------------------------------------------------------------------------
		// BUILDING

		org.w3c.dom.Element dsResourcePortal = DomHelper.addElement(sDoc, "resource");
		dsResourcePortal.setAttribute("xmlns:d1", "http://www.galtefen.com/library");
		dsResourcePortal.setAttribute("class", IFile.class.getName());

		Element dsHeaderPortal = DomHelper.addElement(dsResourcePortal, "header");
		Element dsBodyPortal = DomHelper.addElement(dsResourcePortal, "body");

		// ---------------------------------------------------------------------------------

		try {
			buildXMLHeader(dsHeaderPortal, srcResource);
			buildXMLBody(dsBodyPortal, srcResource, collection);
		}

		// ---------------------------------------------------------------------------------
		catch (Exception ex) {
			// Same error handling as the full export: with a Navigator the document is still
			// written; without one the error is wrapped and nothing is written.
			Navigator rootNavigator = Navigator.getNavigator();
			if (null == rootNavigator)
				throw new UnsupportedMethodException(ex);
			rootNavigator.processErrors(ex, true);
		}

		finally {
			// The directory module is released through ModulesFactory, the same factory that
			// supplied it.
			ModulesFactory.releaseModule(directoryModule);
			Modules.releaseModule(libraryModule);
		}

		// ---------------------------------------------------------------------------------

		DomWriter.stdWrite(sDoc, stream, true);
	}

	// ---------------------------------------------------------------------------------
	//
	// Imports XML document to a resource context
	//

	public IResource xmlToResource(InputStream stream, File dir) throws IOException {

		// The document is parsed before the transaction, so a read failure needs no rollback.
		Document sDoc = DomReader.stdRead(stream);

		// ---------------------------------------------------------------------------------
		// get all header information
		// --------------------------

		XMLUtil.getAttribute(sDoc, "resource/header/resource-definition/@name");
		// The creator is the header creator if present, else the current context user's login,
		// else "sysadmin".
		String creator = XMLUtil.getAttribute(sDoc, "resource/header/@creator");
		if (StringUtils.isEmpty(creator)) {
			if (((PortalModule) module).getCurrentContext() != null) {
				IUser user = ((PortalModule) module).getCurrentContext().getUser();
				if (user != null) {
					creator = user.getLogin();
				}
			}
			if (StringUtils.isEmpty(creator)) {
				creator = "sysadmin";
			}
		}
		// A missing editor defaults to the creator.
		String editor = XMLUtil.getAttribute(sDoc, "resource/header/@editor");
		if (StringUtils.isEmpty(editor)) {
			editor = creator;
		}
		// A reference is required as the new file name; without one, null is returned before any
		// transaction starts.
		String reference = XMLUtil.getAttribute(sDoc, "resource/header/@reference");
		if (StringUtils.isEmpty(reference))
			return null;

		// A missing description becomes an empty string for createFile.
		String description = XMLUtil.getAttribute(sDoc, "resource/header/@description");
		if (StringUtils.isEmpty(description))
			description = "";

		// Only the IFile class name leads to a new resource; any other value ends in a rollback
		// and null.
		String strClass = XMLUtil.getAttribute(sDoc, "resource/@class");

		// ---------------------------------------------------------------------------------
		// now on to import
		// -----------------

		ILibraryModule libModule = (ILibraryModule) getModule();

		try {
			// The file is created in the creator's context, so the creator login has to resolve to
			// a context.
			IContext context = libModule.getContextByLogin(creator);
			libModule.beginTransaction(this);

			// CREATE NEW INSTANCE
			IResource res = null;
			String folderUrl = null;
			String libUrl = null;
			if (IFile.class.getName().equals(strClass)) {
				// The library URI is read only when the folder URI is empty; if both are empty,
				// the transaction is rolled back and null is returned.
				folderUrl = XMLUtil.getAttribute(sDoc, "resource/header/folder/@protocol-uri");
				if (StringUtils.isEmpty(folderUrl)) {
					libUrl = XMLUtil.getAttribute(sDoc, "resource/header/library/@protocol-uri");
					if (StringUtils.isEmpty(libUrl)) {
						libModule.rollbackTransaction(this);
						return null;
					}
				}
				// A folder found by URI wins; otherwise the library URI is tried.
				IFolder folder = (IFolder) libModule.getElementByProtocolURI(folderUrl);
				if (folder != null) {
					// The file is created with no initial content; its values are set by the
					// importers below.
					res = libModule.createFile(context, folder, reference, description, (byte[]) null);
				} else {
					ILibrary library = (ILibrary) libModule.getElementByProtocolURI(libUrl);
					if (library != null) {
						res = libModule.createFile(context, library, reference, description, (byte[]) null);
					}
				}
			}
			if (null == res) {
				libModule.rollbackTransaction(this);
				return null;
			}

			// --------------------------

			res.setModifiedBy(libModule.getUserByLogin(editor));
			// Missing header dates become the current time through extractNotNullDate.
			res.setCreatedDate(extractNotNullDate(XMLUtil.getAttribute(sDoc, "resource/header/@created-date")));
			res.setModifiedDate(extractNotNullDate(XMLUtil.getAttribute(sDoc, "resource/header/@modified-date")));

			// ---------------------------------------------------------------------------------
			// IMPORT ATTACHMENTS
			List bodyFieldList = XMLUtil.selectNodes(sDoc, "resource/header/attachments/*");
			// The header attachments go through the same importers, so each "file" element adds an
			// attachment to the new file before its value is set.
			Iterator iterField = bodyFieldList.iterator();
			while (iterField.hasNext()) {
				Element element = (Element) iterField.next();
				IXMLImporter importer = getImporter(element.getNodeName());
				Object object = importer.importXML(res, element, dir);
				if (null == object)
					continue;
				String strField = element.getAttribute("name");
				res.setValue(strField, object);
			}

			// ---------------------------------------------------------------------------------
			// IMPORT CONTENT

			bodyFieldList = XMLUtil.selectNodes(sDoc, "resource/body/*");
			// The body fields are then applied in document order; a later element with the same
			// name overwrites an earlier one.
			iterField = bodyFieldList.iterator();
			while (iterField.hasNext()) {
				Element element = (Element) iterField.next();
				IXMLImporter importer = getImporter(element.getNodeName());
				Object object = importer.importXML(res, element, dir);
				if (null == object)
					continue;
				String strField = element.getAttribute("name");
				res.setValue(strField, object);
			}
			// The values are saved before importHistory adds snapshots and before the commit.
			res.save();

			// ---------------------------------------------------------------------------------
			importHistory(res, XMLUtil.selectSingleElement(sDoc, "resource"));
			// ---------------------------------------------------------------------------------

			libModule.commitTransaction(this);

			// ---------------------------------------------------------------------------------

			return res;
		}

		// ---------------------------------------------------------------------------------

		catch (Throwable th) {
			// Rolls back everything done since beginTransaction, including the created file,
			// whatever the kind of failure.
			libModule.rollbackTransaction(this);
			throw new IOException(th.getLocalizedMessage());
		}

		// ---------------------------------------------------------------------------------
	}

	// ---------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------

	protected static void importHistory(IResource res, Element element) throws WorkflowModuleException, RemoteException {
		// Each child of history becomes a new snapshot with the child's description. Its user
		// comes from the fulfiller login, else the current context user, else "sysadmin". Dates
		// and other attributes in the XML are not carried over.
		PortalLibraryModule libModule = (PortalLibraryModule) res.getModule();
		PortalResourceHistory history = (PortalResourceHistory) res.getHistory();
		List allEvents = XMLUtil.selectNodes(element, "history/*");
		Iterator iter = allEvents.iterator();
		while (iter.hasNext()) {
			Element ele = (Element) iter.next();
			String operator = ele.getAttribute("fulfiller");
			if (StringUtils.isEmpty(operator)) {
				if (libModule.getCurrentContext() != null) {
					IUser user = libModule.getCurrentContext().getUser();
					if (user != null) {
						operator = user.getLogin();
					}
				}
				if (StringUtils.isEmpty(operator)) {
					operator = "sysadmin";
				}
			}
			// The snapshot user is resolved by login through the library module.
			history.addSnapshot(ele.getAttribute("description"), libModule.getUserByLogin(operator));
		}
	}

	/**
	 * Returns the current time for a null or empty string; otherwise it returns the date parsed in
	 * the DateUtils format.
	 */
	private static Date extractNotNullDate(String dateXMLString) {
		Date date = new Date();
		if (StringUtils.isNotEmpty(dateXMLString)) {
			date = ProcessResourceTransformer.parseDate(dateXMLString);
		}
		return date;
	}

	/**
	 * Affects only exports run after this call.
	 */
	public void setIncludeLabels(boolean value) {
		includeLabels = value;
	}

	public void setIncludeLinkedResources(boolean value) {
		includeLinkedResources = value;
	}

	public void setIncludeLinkedWorkflowInstances(boolean value) {
		includeLinkedWorkflowInstances = value;
	}

	/**
	 * Any four-argument resourceToXML call overwrites this value with its own argument.
	 */
	public void setIncludeAttachmentsContent(boolean value) {
		includeAttachmentsContent = value;
	}

	/**
	 * Only has an effect when exporting with an attachments folder.
	 */
	public void useGuid(boolean use) {
		useGuid = use;
	}

	public void setIncludeStorageResources(boolean includeStorageResources) {
		this.includeStorageResources = includeStorageResources;
	}

	public void setStopExecutionOnCriticalError(boolean stopExecutionOnCriticalError) {
		this.stopExecutionOnCriticalError = stopExecutionOnCriticalError;
	}

}
