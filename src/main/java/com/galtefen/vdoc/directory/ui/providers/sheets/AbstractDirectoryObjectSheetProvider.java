/*
 * Builds a sheet provider for editing a directory object, adding an extended-attributes tab
 * generated from the object's resource definition. Subclasses supply updateDirectoryObject, which
 * must leave directoryObject set because the tab code reads it at once. readyState builds the tab
 * before the base setup runs. save validates, skips all work when nothing changed, and otherwise
 * writes the attributes, object and security in one directory-module transaction. On failure it
 * rolls back and rebuilds the tab with directoryObject cleared.
 */
package com.galtefen.vdoc.directory.ui.providers.sheets;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.modules.IBaseDirectoryModule;
import com.galtefen.vdoc.security.classes.SecurityContext;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.providers.base.AbstractSecuritySheetProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheetPage;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.composites.xml.XMLResource;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Element;

public abstract class AbstractDirectoryObjectSheetProvider extends AbstractSecuritySheetProvider
{
	/**
	 * Field values keyed by field name and read by load; a missing key gives the field a null
	 * value.
	 */
	protected Map<String, Object>	map			= new HashMap<String, Object>();
	protected DirectoryObject		directoryObject;
	/**
	 * Null whenever the object has no resource definition; save checks for this before touching
	 * the attribute form.
	 */
	protected XMLResource			xmlResource	= null;

	public AbstractDirectoryObjectSheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet)
	{
		super(context, document, abstractSheet);
	}

	/**
	 * Called when the tab is built and again at the start of save inside the transaction, so it
	 * must work on both paths.
	 */
	protected abstract void updateDirectoryObject() throws Exception;

	public void readyState() {
		initializeAttributesTab();
		super.readyState();
	}

	protected void initializeAttributesTab()
	{
		try {
			updateDirectoryObject();
			CtlAbstractSheetPage page = (CtlAbstractSheetPage) abstractSheet.getPage("attributes", "extendedAttributes");
			ResourceDefinition resourceDefinition = directoryObject.getResourceDefinition();
			if (resourceDefinition == null) {
				abstractSheet.getTabGroup("attributes").getTab("extendedAttributes").setHidden(true);
				this.xmlResource = null;
			} else {
				abstractSheet.getTabGroup("attributes").getTab("extendedAttributes").setHidden(false);
				this.xmlResource = new XMLResource(this.abstractSheet.getContext());
				// Stays null for an object without extended attributes or whose attributes have no
				// id yet, so the form's object name is null.
				String eid = null;
				if (directoryObject.getExtendedAttributes() != null && directoryObject.getExtendedAttributes().getId() != null) {
					eid = directoryObject.getExtendedAttributes().getId().toString();
				}
				this.xmlResource.getContext().setObjectName(eid);
				this.xmlResource.getContext().setParameter("resource", directoryObject.getExtendedAttributes());
				this.xmlResource.setResourceDefinition(resourceDefinition);
				// Passes the document's read-only mode so the generated form follows the sheet's
				// mode.
				this.xmlResource.getContext().setParameter("mode_readonly", this.getDocument().isReadOnlyMode());
				this.xmlResource.init(null);
				CtlSection section = new CtlSection("");
				section.setContent(this.xmlResource.getBody());
				page.setContent(section);
			}
		} catch (Exception e) {
			// Any failure while building the tab is reported and the whole sheet is removed.
			getNavigator().processErrors(e, true);
			getNavigator().removeScreen(abstractSheet);
		}
	}

	public boolean validate(boolean validateDocument, ISection updatedSection)
	{
		// Extended attributes are checked only when that section is the one updated; a failure
		// returns false without running the base validation.
		if (updatedSection.getName().equals("extendedAttributes") && !this.xmlResource.getDocument().validate(true)) {
			return false;
		}
		return super.validate(validateDocument, updatedSection);
	}

	public boolean save()
	{
		if (!validate(true)) {
			return false;
		} else if (!hasChanged() && (this.xmlResource == null || !this.xmlResource.getDocument().isModified())) {
			return true;
		} else {
			IBaseDirectoryModule baseDirectoryModule = (IBaseDirectoryModule) ModulesFactory.getDirectoryModule();
			try {
				baseDirectoryModule.beginTransaction(this);
				updateDirectoryObject();
				if (this.xmlResource != null && this.xmlResource.getDocument().isModified()) {
					this.xmlResource.getDocument().saveToResource();
				}
				// Captured before saving so a changed security id can trigger cache clearing after
				// commit.
				Long oldSecurityId = directoryObject.getSecurityId();
				// groups the user is allowed to modify are saved without further security checks
				if (directoryObject instanceof Group
						&& VDocManagers.getSecurityManager().checkPermission(this.directoryObject, getRootNavigator().getContext(20)))
				{
					SecurityContext ctx = new SecurityContext(getRootNavigator().getLoggedOnUser());
					ctx.setBypassSecurity(true);
					directoryObject.save(ctx);
				} else {
					// Other objects, or groups failing the permission check, are saved under the
					// navigator's normal context.
					directoryObject.save(getRootNavigator().getContext());
				}
				saveSecurity();
				internalSave();
				// Commits only after security and internalSave, so all of them roll back together
				// on error.
				baseDirectoryModule.commitTransaction(this);
				this.getDocument().setHasChanged(false);
				// Objects.equals also covers null ids, e.g. null before and 5 after clears the
				// cache.
				if (!Objects.equals(oldSecurityId, directoryObject.getSecurityId())) {
					VDocManagers.getCoreManager().clearHibernateCache(directoryObject);
				}
				return true;
			} catch (Exception e) {
				baseDirectoryModule.rollbackTransaction(this);
				getNavigator().processErrors(e, true);
				// the rollback dropped what the save wrote (new extended attributes keep an id it removed): show the stored object again
				directoryObject = null;
				readyState();
				return false;
			} finally {
				// Runs on every path, so the module is released even after rollback.
				ModulesFactory.releaseModule(baseDirectoryModule);
			}
		}
	}

	public boolean load(AbstractField field, Element element)
	{
		field.setValue(this.map.get(field.getName()));
		return true;
	}

	/**
	 * Empty hook for subclasses; it runs inside the transaction, after the security save and
	 * before commit.
	 */
	protected void internalSave()
	{
	}
}
