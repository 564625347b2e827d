// Stand-in for the persisted domain class of an authentication key (token login)
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.directory.entities.UserEntity;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.security.entities.AuthenticationKeyEntity;
import com.galtefen.vdoc.security.managers.BaseSecurityManager;

import java.util.Date;

public class AuthenticationKey extends BaseDomain {

	private static final long serialVersionUID = 1L;

	private AuthenticationKeyEntity entity;

	public AuthenticationKey(AuthenticationKeyEntity entity) {
		this.entity = entity;
	}

	public AuthenticationKey(String key, User user, Date expirationDate, String authorizedAddress) {
		this(new AuthenticationKeyEntity());
		entity.setKey(key);
		entity.setUser((UserEntity) getEntityObject(user));
		entity.setExpirationDate(expirationDate);
		entity.setAuthorizedAddress(authorizedAddress);
	}

	public AuthenticationKeyEntity getEntity() {
		return entity;
	}

	public void setEntity(AuthenticationKeyEntity entity) {
		this.entity = entity;
	}

	public IStorageKey getId() {
		return entity.getId() == null ? null : new LongStorageKey(entity.getId());
	}

	public String getKey() {
		return entity.getKey();
	}

	public User getUser() {
		return (User) getDomainObject(entity.getUser());
	}

	public Date getExpirationDate() {
		return entity.getExpirationDate();
	}

	public String getAuthorizedAddress() {
		return entity.getAuthorizedAddress();
	}

	public void save() {
		VDocManagers.get(BaseSecurityManager.class).saveAuthenticationKey(null, this);
	}

	public void delete() {
		VDocManagers.get(BaseSecurityManager.class).deleteAuthenticationKey(null, this);
	}
}
