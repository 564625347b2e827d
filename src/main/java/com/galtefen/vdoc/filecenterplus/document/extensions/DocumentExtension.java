/*
 * Drives a workflow form: init obtains the workflow module, the document's workflow instance and
 * that instance's resource controller, and the helpers then use them to show or hide blocks,
 * append comment rows to a table and fill the template option list from a service. init must run
 * first, because every helper reads those three fields through the getters. After load, and when
 * the version-management or template field changes, displayManageVersion sets the version block
 * and whether the version field is mandatory. After load, displayCommentsTable shows the comments
 * block only to the instance's creator, and only once the table has rows.
 */
package com.galtefen.vdoc.filecenterplus.document.extensions;

import com.galtefen.vdoc.filecenterplus.exceptions.FileCenterPlusException;
import com.galtefen.vdoc.filecenterplus.models.beans.Model;
import com.galtefen.vdoc.filecenterplus.services.FilecenterPlusServiceAccess;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.extensions.IDocumentExtension;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class DocumentExtension implements IDocumentExtension {

	protected static Logger log = Logger.getLogger(DocumentExtension.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Set once by init and read through the getters. Each field stays null if init throws before
	 * reaching its assignment.
	 */
	private IWorkflowModule workflowModule = null;

	private IWorkflowInstance workflowInstance = null;

	private IResourceController resourceController = null;

	/**
	 * Every send-information and delegation hook in this class returns false. onBeforeRemind and
	 * the load, save, submit, close and abort hooks return true.
	 */
	@Override
	public boolean onBeforeSendInformation() {
		return false;
	}

	@Override
	public boolean onBeforeRemind() {
		return true;
	}

	@Override
	public boolean onAfterSendInformation() {
		return false;
	}

	@Override
	public boolean onBeforeCancelDelegation() {
		return false;
	}

	@Override
	public boolean onAfterCancelDelegation() {
		return false;
	}

	@Override
	public boolean onBeforeRefuseDelegation() {
		return false;
	}

	@Override
	public boolean onAfterRefuseDelegation() {
		return false;
	}

	@Override
	public boolean onBeforeDelegate() {
		return false;
	}

	@Override
	public boolean onAfterDelegate() {
		return false;
	}

	@Override
	public boolean onBeforeDelegateTaskOnly() {
		return false;
	}

	@Override
	public boolean onAfterDelegateTaskOnly() {
		return false;
	}

	@Override
	public void init(CoreDocument coreDocument) {
		try {

			// Getting workflow module
			workflowModule = Modules.getWorkflowModule();

			// Getting document workflow instance
			workflowInstance = workflowModule.getWorkflowInstance(coreDocument);

			// Getting workflow instance resource controller
			resourceController = workflowModule.getController(workflowInstance);

		} catch (Exception e) {
			// A failure at any step leaves the later fields null. The error is handed to the
			// navigator and init returns normally, so any later getter call can return null.
			Navigator.getNavigator().processErrors(e, true);
		}
	}

	@Override
	public boolean onBeforeLoad() {
		return true;
	}

	@Override
	public boolean onAfterLoad() {
		// Runs on every load so both blocks match the stored values before the user edits
		// anything. The result of displayCommentsTable is ignored, so this hook always returns
		// true.
		displayManageVersion();
		displayCommentsTable();
		return true;
	}

	@Override
	public boolean isOnChangeSubscriptionOn(ICoreField field) {
		// Only these four names subscribe to change events. fieldDocumentCategories is named but
		// answers false, the same as any unlisted field.
		if ("fieldManageVersion".equals(field.getName())) {
			return true;
		} else if ("fieldDocumentTemplate".equals(field.getName())) {
			return true;
		} else if ("fieldPublicationFolder".equals(field.getName())) {
			return true;
		} else if ("fieldDocumentType".equals(field.getName())) {
			return true;
		} else if ("fieldDocumentCategories".equals(field.getName())) {
			return false;
		} else {
			return false;
		}
	}

	@Override
	public void onFieldChanged(ICoreField field) {
		// Of the four subscribed fields, only the version-management and template changes act
		// here, and both rerun displayManageVersion. Changes to the publication folder and
		// document type do nothing in this method.
		if ("fieldManageVersion".equals(field.getName())) {
			displayManageVersion();
		}

		if ("fieldDocumentTemplate".equals(field.getName())) {
			displayManageVersion();
		}
	}

	@Override
	public void onAfterFieldChanged(ICoreField field) {
	}

	@Override
	public boolean onBeforeSave() {
		return true;
	}

	@Override
	public boolean onAfterSave() {
		return true;
	}

	@Override
	public boolean onBeforeClose() {
		return true;
	}

	@Override
	public boolean onBeforeSubmit(IStorageKey action) {
		return true;
	}

	@Override
	public boolean onAfterSubmit(IStorageKey action) {
		return true;
	}

	@Override
	public boolean onBeforeAbort() {
		return true;
	}

	@Override
	public void release() {
		// Only the workflow module is released. The instance and controller fields keep their
		// references.
		Modules.releaseModule(workflowModule);
	}

	public IResourceController getResourceController() {
		return resourceController;
	}

	public IWorkflowModule getWorkflowModule() {
		return workflowModule;
	}

	public IWorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}

	public IUser getConnectedUser() {
		try {
			// Looks up the logged-on user by id through the root navigator. On a
			// WorkflowModuleException the trace is printed and null is returned, and
			// addCommentsTable then stores that null as the actor.
			return getWorkflowModule().getUser(Navigator.getNavigator().getRootNavigator().getLoggedOnUser().getId());
		} catch (WorkflowModuleException e) {
			e.printStackTrace();
			return null;
		}
	}

	public IContext getProcessContext() {
		// Passes the root navigator's logged-on user straight to getContext, without the id lookup
		// that getConnectedUser performs.
		return getWorkflowModule().getContext(Navigator.getNavigator().getRootNavigator().getLoggedOnUser());
	}

	protected void displayManageVersion() {
		// The first option of the list is the "version managed" value
		String valueManageVersionOk = ((IOptionList.IOption) this.getWorkflowInstance().getList("fieldManageVersion").iterator()
				.next()).getKey().toString();
		// The comparison ignores case. With option keys "1" then "0", a stored value of "1" shows
		// the block and makes fieldVersion mandatory, while "0" hides the block and clears the
		// requirement. An empty list makes next() throw, and so does a null field value at
		// toString(). Neither is caught in this method.
		if (valueManageVersionOk.equalsIgnoreCase(this.getWorkflowInstance().getValue("fieldManageVersion").toString())) {
			this.getResourceController().showBodyBlock("marker.Version", true);
			this.getResourceController().setMandatory("fieldVersion", true);
		} else {
			this.getResourceController().showBodyBlock("marker.Version", false);
			this.getResourceController().setMandatory("fieldVersion", false);
		}
	}

	/**
	 * The block appears only when the logged-on user's id string equals the creator's id and the
	 * table already has at least one linked row, so a new instance hides it even from its author.
	 * Any exception, such as a null user, goes to the navigator, and its result is returned.
	 */
	private boolean displayCommentsTable() {
		try {
			IUser connectedUser = getWorkflowModule().getUser(Navigator.getNavigator().getLoggedOnUser().getId());
			IUser authorUser = getWorkflowInstance().getCreatedBy();
			Collection commentsTableResource = getWorkflowModule().getLinkedResources(getWorkflowInstance(),
					"fieldCommentsTable");
			if (connectedUser.getId().toString().equals(authorUser.getId().toString())
					&& commentsTableResource.size() > 0) {
				this.getResourceController().showBodyBlock("marker.CommentsTable", true);
			} else {
				this.getResourceController().showBodyBlock("marker.CommentsTable", false);
			}
			return true;
		} catch (Exception e) {
			return Navigator.getNavigator().processErrors(e, true);
		}

	}

	/**
	 * Builds one row for fieldCommentsTable from the read-comments form fields, adds the row to
	 * the instance, and then empties those fields so the next row starts blank.
	 */
	protected boolean addCommentsTable() {
		try {
			ILinkedResource linkedResource = getWorkflowModule().createLinkedResource(getWorkflowInstance(),
					"fieldCommentsTable");

			// Set the date
			Date date = new Date();
			// Wraps the current time in milliseconds as a java.sql Timestamp for the row's date
			// column.
			Timestamp dateSql = new Timestamp(date.getTime());
			linkedResource.setValue("tableFieldDate", dateSql);

			// Set the actor
			IUser currentUser = this.getConnectedUser();
			linkedResource.setValue("tableFieldActor", currentUser);

			// Set the comments
			String fieldReadComments = (String) this.getWorkflowInstance().getValue("fieldReadComments");
			linkedResource.setValue("tableFieldReadComments", fieldReadComments);

			// Set the attachments
			Collection fieldReadDocuments = this.getWorkflowModule().getAttachments(getWorkflowInstance(),
					"fieldReadDocuments");
			// A null attachment collection skips the loop. Otherwise, each attachment is added to
			// the row's tableFieldAttachedFiles.
			if (null != fieldReadDocuments) {
				Iterator it = fieldReadDocuments.iterator();
				while (it.hasNext()) {
					IAttachment selectedFileAttachment = (IAttachment) it.next();
					getWorkflowModule().addAttachment(linkedResource, "tableFieldAttachedFiles",
							selectedFileAttachment);
				}
			}

			// Adding the new line in the table
			getWorkflowInstance().addLinkedResource(linkedResource);

			// Clearing values
			getWorkflowInstance().setValue("fieldReadComments", null);
			// The fields are cleared only after the row has been added, so a failure earlier
			// leaves the user's comment and files in the form.
			getWorkflowInstance().setValue("fieldReadDocuments", null);

			// Return to nOk
			Iterator<? extends IOptionList.IOption> it = this.getWorkflowInstance().getList("fieldMustBeCorrected").iterator();
			String valueMustBeCorrectedOk = it.next().toString();
			// Sets fieldMustBeCorrected to the key of the second option in its list. A list with
			// fewer than two options makes next() throw NoSuchElementException, which the handler
			// below does not catch.
			String valueMustBeCorrectedNOk = it.next().getKey().toString();
			getWorkflowInstance().setValue("fieldMustBeCorrected", valueMustBeCorrectedNOk);

			return true;

		} catch (WorkflowModuleException e) {
			e.printStackTrace();
			// Only WorkflowModuleException is caught. It is printed and reported as false, and any
			// steps already applied stay applied.
			return false;
		}

	}

	/**
	 * Asks the service to load its models, then fills fieldDocumentTemplate with one Option per
	 * model, built from the model's name and label.
	 */
	protected boolean loadModels() {

		log.info("loadModels() ... starting!");

		// Loading model list
		try {
			FilecenterPlusServiceAccess.loadModels();
		} catch (FileCenterPlusException e) {
			// On a load failure the template list is replaced with an empty one and false is
			// returned, so the field offers no choices.
			getWorkflowInstance().setList("fieldDocumentTemplate", new ArrayList());
			return false;
		}

		// Getting model collection
		Collection models = FilecenterPlusServiceAccess.getModels();

		// Adding to interface
		List modelsList = new ArrayList();
		Option option = null;
		// An empty model collection yields an empty option list, and the method still returns
		// true.
		Iterator it = models.iterator();
		while (it.hasNext()) {
			Model model = (Model) it.next();
			option = new Option(model.getName(), model.getLabel());
			modelsList.add(option);
		}
		this.getWorkflowInstance().setList("fieldDocumentTemplate", modelsList);

		log.info("loadModels() ... done!");

		return true;

	}

}
