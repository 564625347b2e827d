// Stand-in for the JPA entity of an authentication key (token): key, user, expiry, authorized address
package com.galtefen.vdoc.security.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class AuthenticationKeyEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Column(name = "auth_key", unique = true)
	private String key;

	@ManyToOne
	@JoinColumn(name = "user_id")
	private UserEntity user;

	@Temporal(TemporalType.TIMESTAMP)
	private Date expirationDate;

	private String authorizedAddress;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getAuthorizedAddress() {
		return authorizedAddress;
	}

	public void setAuthorizedAddress(String authorizedAddress) {
		this.authorizedAddress = authorizedAddress;
	}
}
