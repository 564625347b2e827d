// Stand-in for the platform's persisted authentication key (login token) of a user.
package com.galtefen.vdoc.security.entities;

import com.galtefen.vdoc.core.domain.BaseEntity;
import com.galtefen.vdoc.directory.entities.UserEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class AuthenticationKeyEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Column(name = "authenticationKey")
	public String key;

	@ManyToOne
	public UserEntity user;
}
