// Stand-in for the platform's mailing list.
package com.galtefen.vdoc.mailing.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.directory.entities.OrganizationEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;
import com.galtefen.vdoc.mailing.entities.MailingListEntity;
import com.galtefen.vdoc.sdk.interfaces.IMailingList;

public class MailingList extends BaseDomain implements IMailingList {

	private static final long serialVersionUID = 1L;

	public MailingList(MailingListEntity entity) {
		super(entity);
	}

	public MailingList(String name) {
		this(new MailingListEntity());
		getEntity().name = name;
	}

	public MailingList(String name, String label, Organization organization, int type, User creator) {
		this(name);
		getEntity().label = label;
		getEntity().listType = type;
		getEntity().organization = (OrganizationEntity) getEntityObject(organization);
		getEntity().creator = (UserEntity) getEntityObject(creator);
	}

	public MailingListEntity getEntity() {
		return (MailingListEntity) super.getEntity();
	}

	public String getName() {
		return getEntity().name;
	}

	public String getLabel() {
		return getEntity().label;
	}

	public int getType() {
		return getEntity().listType;
	}

	public Organization getOrganization() {
		return (Organization) getDomainObject(getEntity().organization);
	}

	public java.util.List<User> getAllUsers() {
		java.util.List<User> users = new java.util.ArrayList<User>();
		for (UserEntity user : getEntity().users) {
			users.add((User) getDomainObject(user));
		}
		return users;
	}

	public void addUser(User user) {
		getEntity().users.add((UserEntity) getEntityObject(user));
	}

	public java.util.List<String> getEmails() {
		return getEntity().emails;
	}

	public void addEmail(String email) {
		getEntity().emails.add(email);
	}
}
