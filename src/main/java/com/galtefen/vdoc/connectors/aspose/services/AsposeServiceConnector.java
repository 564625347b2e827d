/*
 * Runs the server side of a connector built on the Aspose libraries: execute reads the input
 * setting of the service definition, collects the matching attachments and hands each one to the
 * subclass's treatment method. Subclasses convert each document, then call getOutputFileName and
 * saveOutput, which write the result to an attachment property, a library folder or a folder path
 * built from a formula. The fields isMultiple and isFirst carry state from input extraction to
 * naming and saving. A static block registers the Words, PDF, Cells and Slides licenses once, when
 * the class loads.
 */
package com.galtefen.vdoc.connectors.aspose.services;

import com.aspose.words.Document;
import com.aspose.words.License;
import com.aspose.words.NodeCollection;
import com.galtefen.vdoc.connectors.aspose.editors.AsposeServiceConnectorEditor;
import com.galtefen.vdoc.connectors.aspose.helpers.AsposeFileTypeHelper;
import com.galtefen.vdoc.connectors.aspose.helpers.AsposeLicenseHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.connectors.BaseServiceConnector;
import com.galtefen.vdoc.sdk.exceptions.LibraryModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IFolder;
import com.galtefen.vdoc.sdk.interfaces.ILibrary;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.webdrive.jdo.beans.JDODataStore;
import com.galtefen.webdrive.om.DocumentNode;
import com.galtefen.webdrive.om.FolderNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Base service connector for the Aspose services.
 * A service connector is made of two parts: the connector editor and the server side java class run by the workflow scheduler engine (this one).
 */
public abstract class AsposeServiceConnector extends BaseServiceConnector {

	private static final long serialVersionUID = 4589117295164985867L;

	/** Standard logger */
	private static final Logger LOG = Logger.getLogger(AsposeServiceConnector.class);

	/**
	 * Names of the boolean service definition fields read by acceptAllRevisions and clearComments;
	 * a null value counts as false for both.
	 */
	public static final String ACCEPT_ALL_REVISIONS_FIELD = "acceptAllRevisions";

	public static final String CLEAR_COMMENTS_FIELD = "clearComments";

	/**
	 * Set in init, so init must run before execute; execute releases the module in its finally
	 * block.
	 */
	protected ILibraryModule libraryModule;
	/**
	 * Context of the caller of execute, used for output name formulas, output folder creation and
	 * file replacement.
	 */
	protected IContext userContext;
	/**
	 * Context of the sysadmin login, used to evaluate input path formulas and to look up input
	 * files.
	 */
	protected IContext sysContext;

	/** File extensions allowed for conversion, read from the workflow module configuration */
	protected static final List<String> authorizedExtensionsList = Arrays.asList(Modules.getWorkflowModule()
			.getConfiguration().getStringArrayProperty("com.vdoc.connector.aspose.conversion.authorized.extensions"));

	public enum InputFileType {
		inputAttachmentField,
		inputFile,
		inputFilepath
	}

	public enum OutputFileType {
		outputAttachmentField,
		outputFolder,
		outputFolderpath
	}

	@Override
	public void init() {
		libraryModule = Modules.getLibraryModule();
		sysContext = getWorkflowModule().getContextByLogin("sysadmin");
		super.init();
	}

	@Override
	public int execute(IContext iContext, int eventType, String eventName, Element customElement) throws Exception {
		try {
			// Kept in a field because treatment, saveOutput and the helpers read it without
			// receiving it as a parameter.
			userContext = iContext;

			// An empty list, for example when no attachment has an authorized extension, makes
			// execute do nothing and still return 1.
			List<IAttachment> attachments = extractInputFiles(AsposeServiceConnectorEditor.FLD_INPUT_FILE_TYPE);
			if (!attachments.isEmpty()) {
				for (IAttachment attachment : attachments) {
					treatment(attachment, attachment.getName());
				}
			}

		} catch (Exception e) {
			// saveOutput begins a transaction for each output; if anything fails after that, the
			// transaction is rolled back here before the exception is wrapped in an SDKException.
			if (libraryModule.isTransactionActive()) {
				libraryModule.rollbackTransaction();
			}

			throw new SDKException(e);
		} finally {
			Modules.releaseModule(libraryModule);
		}

		return 1;
	}

	protected void acceptAllRevisions(Document doc) throws Exception {
		Boolean acceptAllRevisions = (Boolean) getServiceDefinition().getValue(ACCEPT_ALL_REVISIONS_FIELD);
		if (acceptAllRevisions != null && acceptAllRevisions) {
			doc.acceptAllRevisions();
		}
	}

	protected void clearComments(Document doc) {
		Boolean clearComments = (Boolean) getServiceDefinition().getValue(CLEAR_COMMENTS_FIELD);
		if (clearComments != null && clearComments) {
			// 19: comment node type
			NodeCollection comments = doc.getChildNodes(19, true);
			// The collection was gathered with the deep flag set, so clearing it removes comments
			// at every nesting level, not only direct children of the document.
			comments.clear();
		}
	}

	/**
	 * Processes one input attachment
	 */
	protected abstract void treatment(IAttachment attachment, String filePath) throws Exception;

	/**
	 * Entries are matched with List.contains against the extension AsposeFileTypeHelper derives
	 * from each attachment name, so their form must match that helper's output exactly.
	 */
	protected abstract List<String> getAuthorizedExtensions();

	/**
	 * Extract the library defined in the custom selection widget
	 * 
	 * @param fieldName
	 * @return the parametrized library, <code>null</code> else
	 * @throws LibraryModuleException
	 */
	private ILibrary extractLibrary(String fieldName) throws LibraryModuleException {
		// The field name comes from AsposeServiceConnectorEditor.customSelectionFields, for
		// example inputFileType maps to inputLibrary.
		Object libraryValue = getServiceDefinition().getValue(fieldName);

		if (libraryValue != null) {
			// Case where the library is provided from a property
			if (libraryValue instanceof ILibrary) {
				return libraryModule.getLibrary(((ILibrary) libraryValue).getId().toSerializable());
			}
			// Other cases: a library node
			else if (libraryValue instanceof JDODataStore) {
				return libraryModule.getLibrary(((JDODataStore) libraryValue).getId());
			}
		}

		// An unset field or any other value type yields null; both callers turn that into an
		// IllegalArgumentException.
		return null;
	}

	/**
	 * Set to true by extractInputFiles when the input property holds a collection;
	 * getOutputFileName then ignores the configured output name and saveOutput clears the output
	 * property only before the first save.
	 */
	boolean isMultiple = false;

	/**
	 * Lets saveOutput empty the output property before the first of several saves, so outputs from
	 * the same collection accumulate instead of replacing each other.
	 */
	boolean isFirst = true;

	static {
		// One byte stream feeds all four license objects; reset moves a ByteArrayInputStream back
		// to its mark, which is the start here, so each setLicense reads the full bytes.
		try {
			byte[] licence = AsposeLicenseHelper.getLicenseBytes();
			InputStream licenceStream = new ByteArrayInputStream(licence);
			License wordLicense = new License();
			wordLicense.setLicense(licenceStream);
			licenceStream.reset();
			com.aspose.pdf.License pdfLicense = new com.aspose.pdf.License();
			pdfLicense.setLicense(licenceStream);
			licenceStream.reset();
			com.aspose.cells.License cellLicense = new com.aspose.cells.License();
			cellLicense.setLicense(licenceStream);
			licenceStream.reset();
			com.aspose.slides.License slideLicense = new com.aspose.slides.License();
			slideLicense.setLicense(licenceStream);
		} catch (Exception e) {
			// A failure at any step skips the remaining registrations; the class still loads and
			// processing goes on.
			LOG.error("AsposeConnector : Licence not found,  document will be wartermarked");
		}
	}

	/**
	 * Extract input files from a parametrized input field
	 * 
	 * @param fieldName (property or operational field)
	 * @throws Exception
	 */
	private List<IAttachment> extractInputFiles(String fieldName) throws Exception {
		List<IAttachment> arrAttachments = new ArrayList<IAttachment>();
		List<String> authorizedExtensions = getAuthorizedExtensions();

		Object value = getServiceDefinition().getValue(fieldName);

		// Attached property
		if (value instanceof IProperty) {
			// The service definition stores the property itself; its name is used to read the
			// current value from the resource being processed.
			Object propertyValue = getResource().getValue(((IProperty) value).getName());
			if (propertyValue instanceof Collection) {
				isMultiple = true;
				Collection<IAttachment> arrCollection = CollectionUtils.cast(propertyValue, IAttachment.class);
				for (IAttachment attachment : arrCollection) {
					if (authorizedExtensions.contains(AsposeFileTypeHelper.getExtensionFromFileName(attachment.getName()))) {
						arrAttachments.add(attachment);
					}
				}
			} else if (propertyValue != null
					&& authorizedExtensions.contains(AsposeFileTypeHelper.getExtensionFromFileName(((IAttachment) propertyValue).getName()))) {
				// A single attachment is kept only if its extension is authorized; otherwise the
				// list stays empty.
				arrAttachments.add((IAttachment) propertyValue);
			}

		}
		// Library node
		else if (value instanceof DocumentNode) {
			// A library document node contributes only its first attachment, with no extension
			// check.
			IFile iFile = libraryModule.getFile(((DocumentNode) value).getId());
			arrAttachments.add((IAttachment) libraryModule.getAttachments(iFile).iterator().next());
		}
		// String: formula or relative path
		else if (value instanceof String) {

			// Realpath: a complete formulated path or a direct complete path
			String realPath = evaluateExpressions((String) value, sysContext, getResource());

			// Get the library from the contextual field FLD_INPUT_LIBRARY
			ILibrary library = extractLibrary(AsposeServiceConnectorEditor.customSelectionFields.get(fieldName));
			if (library == null) {
				throw new IllegalArgumentException(getStaticString("aspose.services.wordValorizationService.library.not.exist", new String[] { "" }));
			}

			// Is it complete relative path?
			if (!realPath.startsWith("/")) {
				// For example 'Folder/doc.docx' becomes '/Folder/doc.docx'.
				realPath = "/" + realPath;
			}

			List<String> arrPath = StringUtils.splitAsListRemoveEmptyValues(realPath, "/");
			// A single segment such as '/doc.docx' is looked up by name at the library root;
			// longer paths such as '/A/doc.docx' go through getFileByPath.
			IFile file = arrPath.size() > 1 ? libraryModule.getFileByPath(sysContext, library, realPath) : libraryModule.getFile(sysContext, library, arrPath.get(0));
			if (file == null) {
				throw new IllegalArgumentException(getStaticString("aspose.services.wordValorizationService.path.not.exist", new String[] { (String) value }));
			}

			Collection<IAttachment> iAttachments = CollectionUtils.cast(libraryModule.getAttachments(file), IAttachment.class);
			// A file without attachments leaves the list empty, and only its first attachment is
			// used otherwise.
			if (!iAttachments.isEmpty()) {
				arrAttachments.add(iAttachments.iterator().next());
			}
		}

		return arrAttachments;
	}

	protected void saveOutput(ByteArrayInputStream bis, String outputFileName) throws Exception {
		// The transaction is committed at the end of this method; if any step throws, execute
		// rolls it back.
		libraryModule.beginTransaction();

		Object value = getServiceDefinition().getValue(AsposeServiceConnectorEditor.FLD_OUTPUT_FILE_TYPE);

		if (value instanceof IProperty) {
			// With a single input the property is emptied before each save, so it ends up holding
			// just the new output; with several inputs it is emptied only before the first one.
			if (!isMultiple || isFirst) {
				getResource().setValue(((IProperty) value).getName(), null);
				isFirst = false;
			}
			getWorkflowModule().addAttachment(getResource(), ((IProperty) value).getName(), outputFileName, bis);
		} else if (value instanceof FolderNode) {
			IFolder folder = libraryModule.getFolder(((FolderNode) value).getId());
			createOrReplaceFile(folder, outputFileName, bis);
		} else if (value instanceof String) {

			IFolder parentFolder = null;
			// Realpath: a complete formulated path or a direct complete path
			String realPath = evaluateExpressions((String) value, userContext, getResource());

			// Get the library from the contextual field FLD_OUTPUT_LIBRARY
			ILibrary library = extractLibrary(AsposeServiceConnectorEditor.customSelectionFields.get(AsposeServiceConnectorEditor.FLD_OUTPUT_FILE_TYPE));
			if (library == null) {
				throw new IllegalArgumentException(getStaticString("aspose.services.wordValorizationService.library.not.exist", new String[] { "" }));
			}

			// For example 'Archive/Out' yields [Archive, Out]; the loop walks down from the
			// library root, creating each missing folder in turn.
			List<String> folderNames = StringUtils.splitAsListRemoveEmptyValues(realPath, "/");
			for (String folderName : folderNames) {

				parentFolder = getOrCreateFolder(getResource(), libraryModule, userContext, library, parentFolder, folderName);
			}
			// For example an empty path such as '/' yields no segments, leaves parentFolder null
			// and ends here.
			if (parentFolder == null) {
				throw new IllegalArgumentException(getStaticString("aspose.services.wordValorizationService.path.not.exist", new String[] { realPath }));
			}

			createOrReplaceFile(parentFolder, outputFileName, bis);
		}

		// Commit transaction
		libraryModule.commitTransaction();
	}

	protected String getOutputFileName(IAttachment iAttachment) {
		return getOutputFileName(iAttachment, null);
	}

	protected String getOutputFileName(IAttachment iAttachment, String replaceExtension) {

		String outputFileName = "";
		// With several inputs the configured name is skipped so each output takes its own input's
		// name instead of all sharing one.
		if (!isMultiple) {
			outputFileName = (String) getServiceDefinition().getValue(AsposeServiceConnectorEditor.FLD_OUTPUT_FILE_NAME);
		}

		if (StringUtils.isEmpty(outputFileName)) {
			outputFileName = iAttachment.getName();
		} else {
			// Evaluate expressions in the file name
			outputFileName = evaluateExpressions(outputFileName, userContext, getResource());
		}

		// Only the text after the last dot is replaced: 'report.v2.doc' with 'pdf' gives
		// 'report.v2.pdf', and 'report' gives 'report.pdf'.
		if (StringUtils.isNotEmpty(replaceExtension)) {
			if (outputFileName.contains(".")) {
				outputFileName = outputFileName.substring(0, outputFileName.lastIndexOf(".")) + "." + replaceExtension;
			} else {
				outputFileName = outputFileName + "." + replaceExtension;
			}
		}

		return outputFileName;
	}

	private void createOrReplaceFile(IFolder folder, String fileName, ByteArrayInputStream bis) throws LibraryModuleException {
		// Replace the file if already exist
		IFile iFile = libraryModule.getFile(userContext, folder, fileName);
		if (iFile != null) {
			iFile.delete(userContext);
			iFile.deleteFromTrash();
		}

		libraryModule.createFile(userContext, folder, fileName, null, bis);

	}

	/**
	 * Retrieve a folder from its name and a parent folder. If the folder does not exist, the method creates a new folder with
	 * this name
	 * 
	 * @param resource
	 * @param libraryModule
	 * @param libraryContext
	 * @param library the current library (used when <code>parent</code> is <code>null</code>)
	 * @param parent
	 * @param folderName
	 * @throws LibraryModuleException
	 */
	protected final IFolder getOrCreateFolder(IResource resource, ILibraryModule libraryModule, IContext libraryContext, ILibrary library, IFolder parent, String folderName) throws LibraryModuleException {

		// Evaluate expressions
		folderName = evaluateExpressions(folderName, userContext, resource);

		// folderName has already been passed through evaluateExpressions, so a single path segment
		// may itself be a formula.
		IFolder folder = null;
		// Current folder
		if (parent != null) {
			folder = libraryModule.getFolder(libraryContext, parent, folderName);
			if (folder == null) {
				// Check rights to create folder
				ISecurityController securityController = libraryModule.getSecurityController(parent);
				// Write permission on folders is checked only when a folder must be created; an
				// existing folder is returned without a check.
				boolean hasRights = securityController.checkPermission(libraryContext.getUser(), new Object[] {
						libraryModule.findNativeClass(IFolder.class),
						"write" });

				if (!hasRights) {
					throw new SDKException(getStaticString("library.createFolder.errors.noRightsOnFolder", new String[] { parent.getName() }), new String[0]);
				}

				// Create folder in parent
				folder = libraryModule.createFolder(libraryContext, parent, folderName);
				// A null result from createFolder is returned as is, without being saved.
				if (folder != null) {
					folder.save(libraryContext);
				}
			}
		} else {
			// Without a parent, lookup and creation happen at the library root, and the permission
			// is checked on the library instead.
			folder = libraryModule.getFolder(libraryContext, library, folderName);
			if (folder == null) {
				// Check rights to create folder
				ISecurityController securityController = libraryModule.getSecurityController(library);
				boolean hasRights = securityController.checkPermission(libraryContext.getUser(), new Object[] {
						libraryModule.findNativeClass(IFolder.class),
						"write" });

				if (!hasRights) {
					throw new SDKException(getStaticString("library.createFolder.errors.noRightsOnLibrary"), new String[0]);
				}

				folder = libraryModule.createFolder(libraryContext, library, folderName);
				if (folder != null) {
					folder.save(libraryContext);
				}
			}
		}

		return folder;
	}

}
