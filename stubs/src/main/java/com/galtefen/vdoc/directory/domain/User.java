// Stand-in for the directory's User (019_domain holds the real one; this one goes at the merge)
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;

public class User implements IUser {

	private final Long id;

	private final String login;

	private final String firstName;

	private final String lastName;

	private final String email;

	public User(Long id, String login, String firstName, String lastName, String email) {
		this.id = id;
		this.login = login;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}

	public IStorageKey getId() {
		return new LongStorageKey(id);
	}

	public String getLogin() {
		return login;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getFullName() {
		return firstName + " " + lastName;
	}

	public boolean isSysadmin() {
		return "sysadmin".equals(login);
	}

	public boolean isAnonymous() {
		return "anonymous".equals(login);
	}
}
