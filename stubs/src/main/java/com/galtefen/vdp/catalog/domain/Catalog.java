// Stand-in for the process engine's catalog: a named, typed container of workflows and resource definitions
package com.galtefen.vdp.catalog.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.ICatalog;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_catalog")
public class Catalog implements ICatalog, com.galtefen.vdp.localization.interfaces.IDomainLocalizable {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private String label;

	private int type;

	/** the name of its project */
	private String project;

	protected Catalog() {
	}

	public Catalog(String name, String label, int type) {
		this.name = name;
		this.label = label;
		this.type = type;
	}

	public IStorageKey getId() {
		return new LongStorageKey(id);
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}

	public Project getProject() {
		return project == null ? null : VDocManagers.getProjectManager().getProjectByName(project, null);
	}

	public String getProtocolURI(boolean includeLabel) {
		return ProtocolURIHelper.PREFIX + "catalog/" + id;
	}
}
