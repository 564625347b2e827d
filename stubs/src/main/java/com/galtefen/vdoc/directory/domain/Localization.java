// Stand-in for the platform's localization: a node of the geographical tree.
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.entities.LocalizationEntity;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.triactive.jdo.store.OID;

import java.util.ArrayList;
import java.util.Collection;

public class Localization extends Structure implements ILocalization {

	private static final long serialVersionUID = 1L;

	public Localization(LocalizationEntity entity) {
		super(entity);
	}

	public Localization() {
		this(new LocalizationEntity());
		initialize();
	}

	public Localization(Localization parent) {
		this();
		setParent(parent);
	}

	public LocalizationEntity getEntity() {
		return (LocalizationEntity) super.getEntity();
	}

	public String getName() {
		return getEntity().name;
	}

	/** the names from the root, each after a slash */
	public String getPath() {
		return (getParent() == null ? "" : getParent().getPath()) + "/" + getName();
	}

	public void setName(String name) {
		getEntity().name = changed("name", getEntity().name, name);
	}

	public Localization getParent() {
		return (Localization) getDomainObject(getEntity().parent);
	}

	public void setParent(Localization parent) {
		changed("parent", getParent(), parent);
		getEntity().parent = (LocalizationEntity) getEntityObject(parent);
	}

	public String getSecurityPath() {
		return getEntity().securityPath;
	}

	public void setCustomType(String customType) {
		getEntity().customType = changed("customType", getEntity().customType, customType);
	}

	public void onAfterSave(IContext context) {
		super.onAfterSave(context);
		String securityPath = (getParent() == null ? "" : getParent().getSecurityPath()) + getId() + "/";
		getEntity().securityPath = changed("securityPath", getEntity().securityPath, securityPath);
	}

	public Collection<Localization> getAllLocalizations() {
		Collection<Localization> all = new ArrayList<Localization>();
		for (Localization child : VDocManagers.getDirectoryManager().getLocalizations(this)) {
			all.add(child);
			all.addAll(child.getAllLocalizations());
		}
		return all;
	}

	public ResourceDefinition getResourceDefinition() {
		return null;
	}

	protected String getResourceName() {
		return getName();
	}

	protected String getResourceLabel() {
		return getName();
	}

	public long getJdoId() {
		return getEntity().jdoId;
	}

	/**
	 * @return the id of the localization in the legacy JDO store
	 */
	public Object getNativeObject() {
		return new OID(getJdoId());
	}
}
