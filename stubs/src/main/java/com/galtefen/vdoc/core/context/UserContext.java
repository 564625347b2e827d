// Stand-in for the platform's execution context: the user a call is made for, in the user's language.
package com.galtefen.vdoc.core.context;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;

public class UserContext implements IContext {

	private final User user;

	public UserContext(User user) {
		this.user = user;
	}

	public IUser getUser() {
		return user;
	}

	public String getLanguage() {
		return user.getLanguage();
	}
}
