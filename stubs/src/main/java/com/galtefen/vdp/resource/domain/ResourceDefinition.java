// Stand-in for the process engine's resource definition: the properties of a kind of resource
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdoc.core.utils.EJBUtils;
import com.galtefen.vdoc.security.interfaces.Securable;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdp.catalog.domain.Catalog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_resource_definition")
@Inheritance
public class ResourceDefinition implements IResourceDefinition, Securable {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	private String label;

	private Long securityId;

	private String securityPath;

	@ManyToOne
	private Catalog catalog;

	@OneToMany(mappedBy = "owner", cascade = CascadeType.ALL)
	@OrderColumn
	private List<Property> properties = new ArrayList<>();

	protected ResourceDefinition() {
	}

	public ResourceDefinition(Catalog catalog, String name, String label) {
		this.catalog = catalog;
		this.name = name;
		this.label = label;
	}

	public IStorageKey getId() {
		return new LongStorageKey(id);
	}

	public Long getKey() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	/** a system table (extended attributes of the directory), whose resources are named after it */
	public boolean isInternal() {
		return name.startsWith("sys_");
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public IModule getModule() {
		return ModulesFactory.getWorkflowModule();
	}

	/**
	 * @return the properties but the system ones
	 */
	public List<Property> getProperties() {
		return properties.stream().filter(property -> !property.isSystem()).collect(Collectors.toList());
	}

	public List<Property> getAllProperties() {
		return properties;
	}

	public Property getProperty(String name) {
		return properties.stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
	}

	public String getProtocolURI(boolean includeLabel) {
		return ProtocolURIHelper.PREFIX + "resourceDefinition/" + id;
	}

	public String getProtocolURI() {
		return getProtocolURI(false);
	}

	/** the table keeping the resources (of every definition) */
	public String getDataTableName() {
		return EJBUtils.getTableName(Resource.class);
	}

	public Object getNativeObject() {
		return this;
	}

	public Long getSecurityId() {
		return securityId;
	}

	public void setSecurityId(Long securityId) {
		this.securityId = securityId;
	}

	/** /ResourceDefinition:id/ until another path is set */
	public String getSecurityPath() {
		return securityPath != null ? securityPath : "/" + getSecuritySegment() + "/";
	}

	public void setSecurityPath(String securityPath) {
		this.securityPath = securityPath;
	}

	public String getSecuritySegment() {
		return "ResourceDefinition:" + id;
	}

	public Securable getSecurityParent() {
		return null;
	}

	public Securable getOldSecurityParent() {
		return null;
	}

	public void saveSecurityInfos() {
		TransactionHelper.getEntityManager().merge(this);
	}
}
