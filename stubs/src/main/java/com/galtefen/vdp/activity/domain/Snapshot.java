// Stand-in for the process engine's history snapshot of a resource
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
@Table(name = "vdp_snapshot")
public class Snapshot implements IResourceHistory.ISnapshot {

	@Id
	@GeneratedValue
	private Long id;

	@ManyToOne
	private Resource resource;

	private int number;

	private Date date;

	private String userFullname;

	private String description;

	private String fulfiller;

	public int getNumber() {
		return number;
	}

	public Date getDate() {
		return date;
	}

	public String getUserFullname() {
		return userFullname;
	}

	public String getDescription() {
		return description;
	}

	public IUser getFulfiller() {
		return VDocManagers.getDirectoryManager().getUserByLogin(fulfiller);
	}
}
