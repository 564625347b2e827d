/*
 * Abstract base for document extensions. init(CoreDocument) acquires the portal, directory,
 * project and workflow modules, the document's workflow instance and its resource controller.
 * Framework callbacks are routed into simpler ones: field callbacks become property callbacks, and
 * storage-key submits become IAction submits. The no-argument init() runs last so a subclass can
 * set itself up with every getter filled. Every boolean hook defaults to true except
 * isOnChangeSubscriptionOn, which defaults to false, so a subclass overrides only what it needs.
 * release returns the four modules.
 */
package com.galtefen.vdoc.sdk.document.extensions;

import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.interfaces.IAction;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.sdk.modules.IProjectModule;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.extensions.IDocumentExtension;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.Logger;

public abstract class BaseDocumentExtension implements IDocumentExtension {
	
	private static final long serialVersionUID = -5706144418942617025L;

	/**
	 * Static, yet reassigned by every constructor to a logger for the constructed class, so all
	 * instances share whichever logger was set last.
	 */
	protected static Logger LOGGER;
	
	private IPortalModule portalModule = null;
	
	private IDirectoryModule directoryModule = null;
	
	private IProjectModule projectModule = null;
	
	private IWorkflowModule workflowModule = null;

	private IWorkflowInstance workflowInstance = null;
	
	private IResourceController resourceController = null;
	
	public BaseDocumentExtension() {
		LOGGER = Logger.getLogger(this.getClass());
	}

	public boolean onBeforeRemind() {
		return true;
	}

	public void init(CoreDocument coreDocument) {
		try {
			// Gets document portal module
			portalModule = Modules.getPortalModule();
			
			// Gets document directory module
			directoryModule = Modules.getDirectoryModule();
			
			// Gets document project module
			projectModule = Modules.getProjectModule();

			// Gets document workflow module
			workflowModule = Modules.getWorkflowModule();

			// Getting document workflow instance
			workflowInstance = workflowModule.getWorkflowInstance(coreDocument);
			
			// Getting workflow instance resource controller
			resourceController = workflowModule.getController(workflowInstance);
			
			// Runs only after every field is set. If any earlier step throws, it is skipped and
			// the error goes to the navigator.
			init();
		} catch (Exception e) {
			Navigator.getNavigator().processErrors(e, true);
		}
	}
	
	public void init() {
	}

	/**
	 * A field without a property gets a Property built from its name, so the property overload
	 * always receives a non-null value.
	 */
	public boolean isOnChangeSubscriptionOn(ICoreField field) {
		Property fieldProperty = field.getProperty();
		
		if (fieldProperty == null)
			fieldProperty = new Property(field.getName());
		
		return isOnChangeSubscriptionOn(fieldProperty);
	}
	
	/**
	 * The default subscribes to nothing, so no field change is reported unless a subclass
	 * overrides this method.
	 */
	public boolean isOnChangeSubscriptionOn(IProperty changedProperty) {
		return false;
	}

	public boolean onAfterLoad() {
		return true;
	}
	
	public boolean onAfterSave() {
		return true;
	}

	public boolean onAfterSubmit(IStorageKey action) {
		try {
			// Resolves the storage key to an IAction through the workflow module and returns the
			// typed hook's answer. If the lookup fails, the navigator's processErrors result is
			// returned instead.
			IAction vdocAction = workflowModule.getAction(action);
			return onAfterSubmit(vdocAction);
		} catch (WorkflowModuleException e) {
			return Navigator.getNavigator().processErrors(e, true);
		}
	}

	public boolean onBeforeAbort() {
		return true;
	}

	public boolean onBeforeClose() {
		return true;
	}

	public boolean onBeforeLoad() {
		return true;
	}

	public boolean onBeforeSave() {
		return true;
	}

	public boolean onBeforeSubmit(IAction action) {
		return true;
	}
	
	public boolean onAfterSubmit(IAction action) {
		return true;
	}

	public boolean onBeforeSubmit(IStorageKey action) {
		try {
			// Same resolution as onAfterSubmit, feeding the typed onBeforeSubmit.
			IAction vdocAction = workflowModule.getAction(action);
			return onBeforeSubmit(vdocAction);
		} catch (WorkflowModuleException e) {
			return Navigator.getNavigator().processErrors(e, true);
		}
	}

	public void onFieldChanged(ICoreField field) {
		// Uses the same name-based Property fallback as isOnChangeSubscriptionOn before calling
		// onPropertyChanged.
		Property fieldProperty = field.getProperty();
		
		if (fieldProperty == null)
			fieldProperty = new Property(field.getName());
		
		onPropertyChanged(fieldProperty);
	}

	public void onPropertyChanged(IProperty changedProperty) {
	}
	
	public void release() {
		// Releases all four modules acquired in init. The fields keep their references afterwards.
		Modules.releaseModule(portalModule);
		Modules.releaseModule(directoryModule);
		Modules.releaseModule(projectModule);
		Modules.releaseModule(workflowModule);
	}

	public CoreDocument getDocument(){
		// Returns the document only when the instance is the ProcessResource implementation. Any
		// other implementation, or a null instance after a failed init, gives null.
		if(workflowInstance instanceof ProcessResource){
			return ((ProcessResource)workflowInstance).getDocument();
		}else{
			return null;
		}
	}

	public IResourceController getResourceController() {
		return this.resourceController;
	}
	
	public IWorkflowInstance getWorkflowInstance() {
		return this.workflowInstance;
	}
	
	public IWorkflowModule getWorkflowModule() {
		return this.workflowModule;
	}

	/**
	 * These accessors are final, so subclasses can read the modules but cannot change how they are
	 * obtained.
	 */
	protected final IPortalModule getPortalModule() {
		return this.portalModule;
	}
	
	protected final IDirectoryModule getDirectoryModule() {
		return this.directoryModule;
	}
	
	protected final IProjectModule getProjectModule() {
		return this.projectModule;
	}

	/**
	 * The delegation, reminder and send-information hooks all default to true.
	 */
	public boolean onBeforeCancelDelegation() {
		return true;
	}

	public boolean onBeforeDelegate() {
		return true;
	}

	public boolean onBeforeDelegateTaskOnly() {
		return true;
	}

	public boolean onBeforeRefuseDelegation() {
		return true;
	}

	public boolean onBeforeSendInformation() {
		return true;
	}
	
	public boolean onAfterCancelDelegation() {
		return true;
	}

	public boolean onAfterDelegate() {
		return true;
	}

	public boolean onAfterDelegateTaskOnly() {
		return true;
	}

	public boolean onAfterRefuseDelegation() {
		return true;
	}

	public boolean onAfterSendInformation() {
		return true;
	}

	public void onAfterFieldChanged(ICoreField field) {
		// Uses the same name-based Property fallback before calling onAfterPropertyChanged.
		Property fieldProperty = field.getProperty();
		
		if (fieldProperty == null)
			fieldProperty = new Property(field.getName());
		
		onAfterPropertyChanged(fieldProperty);
	}
	
	public void onAfterPropertyChanged(IProperty changedProperty) {
	}
	
}
