// Stand-in for the process engine's history entry: an action done on a resource, or a customized entry
package com.galtefen.vdp.activity.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.resource.domain.Resource;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "vdp_event")
public class Event implements IResourceHistory.IEvent {

	@Id
	@GeneratedValue
	private Long id;

	@ManyToOne
	private Resource resource;

	private boolean customized = true;

	private String name;

	private String label;

	private String source;

	private Date date;

	private String doneBy;

	private String description;

	private String fulfiller;

	private String addressee;

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public boolean isCustomized() {
		return customized;
	}

	public void setCustomized(boolean customized) {
		this.customized = customized;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public String getLabel(String language) {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDoneBy() {
		return doneBy;
	}

	public void setDoneBy(String doneBy) {
		this.doneBy = doneBy;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public IUser getFulfiller() {
		return VDocManagers.getDirectoryManager().getUserByLogin(fulfiller);
	}

	public void setUser(IUser user) {
		fulfiller = user == null ? null : user.getLogin();
	}

	public IUser getAddressee() {
		return getAddresse();
	}

	public IUser getAddresse() {
		return VDocManagers.getDirectoryManager().getUserByLogin(addressee);
	}

	public void setAddressee(IUser user) {
		addressee = user == null ? null : user.getLogin();
	}
}
