// Stand-in for the persisted domain class of an authentication key (token login)
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.directory.entities.UserEntity;
import com.galtefen.vdoc.security.entities.AuthenticationKeyEntity;
import com.galtefen.vdoc.security.managers.BaseSecurityManager;

import java.util.Date;

public class AuthenticationKey extends BaseDomain {

	private static final long serialVersionUID = 1L;

	public AuthenticationKey(AuthenticationKeyEntity entity) {
		super(entity);
	}

	public AuthenticationKey(String key, User user, Date expirationDate, String authorizedAddress) {
		this(new AuthenticationKeyEntity());
		getEntity().setKey(key);
		getEntity().setUser((UserEntity) getEntityObject(user));
		getEntity().setExpirationDate(expirationDate);
		getEntity().setAuthorizedAddress(authorizedAddress);
	}

	public AuthenticationKeyEntity getEntity() {
		return (AuthenticationKeyEntity) super.getEntity();
	}

	public String getKey() {
		return getEntity().getKey();
	}

	public User getUser() {
		return (User) getDomainObject(getEntity().getUser());
	}

	public Date getExpirationDate() {
		return getEntity().getExpirationDate();
	}

	public String getAuthorizedAddress() {
		return getEntity().getAuthorizedAddress();
	}

	public void save() {
		VDocManagers.get(BaseSecurityManager.class).saveAuthenticationKey(null, this);
	}

	public void delete() {
		VDocManagers.get(BaseSecurityManager.class).deleteAuthenticationKey(null, this);
	}
}
