// Stand-in for the process engine's resource: a persisted set of typed field values of a resource definition
package com.galtefen.vdp.resource.domain;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.impl.ProcessResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IBaseWorkflowModule;
import com.galtefen.vdoc.security.interfaces.Securable;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.classes.ResourceProtocolURICache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.Lob;
import javax.persistence.PostLoad;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "vdp_resource")
@Inheritance
public class Resource implements ILinkedResource, Securable {

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	@ManyToOne
	private ResourceDefinition definition;

	private String creator;

	private String modifier;

	private Date createdDate;

	private Date modifiedDate;

	private Long securityId;

	private String securityPath;

	/** the field values, serialized; users, files and resources kept as references */
	@Lob
	private byte[] data;

	@Transient
	private LinkedHashMap<String, Serializable> values;

	@Transient
	private boolean modified = true;

	/** the modified date was set since the last save, which keeps it */
	@Transient
	private boolean dated;

	protected Resource() {
	}

	public Resource(ResourceDefinition definition, String name, String creator) {
		this.definition = definition;
		this.name = name;
		this.creator = creator;
		createdDate = modifiedDate = new Date();
	}

	/** a resource of the creator and modifier users (Object, so that the calls of no parent and context stay the other's) */
	public static Resource newInstance(String name, ResourceDefinition definition, Object creator, Object modifier) {
		Resource resource = new StorageResource(definition, name, creator == null ? null : ((IUser) creator).getLogin());
		resource.setModifiedBy((IUser) modifier);
		return resource;
	}

	public static Resource newInstance(String name, ResourceDefinition definition, Resource parent, IContext context) {
		return new StorageResource(definition, name, context == null ? null : context.getUser().getLogin());
	}

	@PostLoad
	void loaded() {
		modified = false;
	}

	public Long getKey() {
		return id;
	}

	/** null until stored */
	public IStorageKey getId() {
		return id == null ? null : new LongStorageKey(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IBaseWorkflowModule getModule() {
		return ModulesFactory.getWorkflowModule();
	}

	public String getLabel() {
		return definition.getLabel();
	}

	public ResourceDefinition getDefinition() {
		return definition;
	}

	public Catalog getCatalog() {
		return definition.getCatalog();
	}

	public IResourceHistory getHistory() {
		return new ProcessResourceHistory(this);
	}

	public String getProtocolURI(boolean includeLabel) {
		return ProtocolURIHelper.PREFIX + "resource/" + id;
	}

	public IUser getCreatedBy() {
		return VDocManagers.getDirectoryManager().getUserByLogin(creator);
	}

	public IUser getModifiedBy() {
		return VDocManagers.getDirectoryManager().getUserByLogin(modifier);
	}

	public void setModifiedBy(IUser user) {
		modifier = user == null ? null : user.getLogin();
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
		dated = true;
	}

	/** an attachment property never set holds no file */
	public Object getValue(String name) {
		Object value = resolve(values().get(name));
		Property property = definition.getProperty(name);
		return value == null && property != null && property.getForeignDomainClass() == DBFile.class ? new ArrayList<Object>() : value;
	}

	public void setValue(String name, Object value) {
		if (definition.getProperty(name) == null) {
			throw new IllegalArgumentException("No property " + name + " in " + definition.getName());
		}
		values().put(name, keep(value));
		modified = true;
	}

	/**
	 * Sets the protocol URIs as the value, kept in the cache by field name until the import resolves them.
	 */
	public void setExternalProtocolURIValue(String name, List<String> uris, ResourceProtocolURICache cache) {
		setValue(name, new ArrayList<String>(uris));
		cache.put(name, String.join("\n", uris));
	}

	public void setExternalProtocolURIValue(String name, String uri, ResourceProtocolURICache cache) {
		setValue(name, uri);
		cache.put(name, uri);
	}

	public boolean isModified() {
		return modified;
	}

	public boolean isPersistent() {
		return id != null;
	}

	/** the link a directory object keeps to its resource */
	public ResourceTable getResourceTable() {
		return id == null ? null : new ResourceTable(id, definition.getName());
	}

	/** stamps the modified date (unless set since) and the logged-on user as the modifier */
	public void save() {
		IUser user = getModule().getLoggedOnUser();
		modifier = user == null ? modifier : user.getLogin();
		modifiedDate = dated ? modifiedDate : new Date();
		dated = false;
		data = encode(values());
		VDPManagers.getWorkflowManager().save(this);
		modified = false;
	}

	public boolean save(IContext context) {
		save();
		return true;
	}

	/** saved without the triggers of a save (the engine runs none) */
	public boolean saveNoEvents() {
		save();
		return true;
	}

	/** the values as last saved */
	public void refresh() {
		Resource kept = id == null ? null : (Resource) VDPManagers.getWorkflowManager().getElement("resource", id.toString());
		if (kept != null) {
			data = kept.data;
			modifiedDate = kept.modifiedDate;
			values = null;
			modified = false;
		}
	}

	public void delete(IContext context) {
		if (isPersistent()) {
			VDPManagers.getResourceManager().deleteResource(this);
		}
	}

	@SuppressWarnings("unchecked")
	private LinkedHashMap<String, Serializable> values() {
		if (values == null) {
			values = data == null ? new LinkedHashMap<>() : (LinkedHashMap<String, Serializable>) decode(data);
		}
		return values;
	}

	private static Serializable keep(Object value) {
		if (value instanceof IUser) {
			return new Ref("user", ((IUser) value).getLogin());
		} else if (value instanceof DBFile) {
			if (!((DBFile) value).isPersistent()) {
				((DBFile) value).save();
			}
			return new Ref("file", ((DBFile) value).getId().toString());
		} else if (value instanceof Group) {
			return new Ref("group", ((Group) value).getId().toString());
		} else if (value instanceof Resource) {
			return new Ref("resource", ((Resource) value).getKey().toString());
		} else if (value instanceof Collection) {
			ArrayList<Serializable> list = new ArrayList<>();
			((Collection<?>) value).forEach(item -> list.add(keep(item)));
			return list;
		}
		return (Serializable) value;
	}

	private static Object resolve(Serializable value) {
		if (value instanceof Ref) {
			Ref ref = (Ref) value;
			return "user".equals(ref.kind) ? VDocManagers.getDirectoryManager().getUserByLogin(ref.key)
					: VDPManagers.getWorkflowManager().getElement(ref.kind, ref.key);
		} else if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			((List<?>) value).forEach(item -> list.add(resolve((Serializable) item)));
			return list;
		}
		return value;
	}

	private static byte[] encode(Serializable value) {
		try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object decode(byte[] data) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class Ref implements Serializable {

		private static final long serialVersionUID = 1L;

		final String kind;

		final String key;

		Ref(String kind, String key) {
			this.kind = kind;
			this.key = key;
		}
	}

	public String getProtocolURI() {
		return getProtocolURI(false);
	}

	public Long getSecurityId() {
		return securityId;
	}

	public void setSecurityId(Long securityId) {
		this.securityId = securityId;
	}

	public String getSecurityPath() {
		return securityPath;
	}

	public void setSecurityPath(String securityPath) {
		this.securityPath = securityPath;
	}

	public String getSecuritySegment() {
		return "StorageResource:" + id;
	}

	/** a resource is placed below its definition */
	public Securable getSecurityParent() {
		return definition;
	}

	public Securable getOldSecurityParent() {
		return definition;
	}

	public void saveSecurityInfos() {
		VDPManagers.getWorkflowManager().save(this);
	}
}
