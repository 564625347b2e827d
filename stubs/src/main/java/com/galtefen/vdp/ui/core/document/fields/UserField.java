// Stand-in for the document core's UserField (a text box of its value, a user written as his login)
package com.galtefen.vdp.ui.core.document.fields;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;

public class UserField extends TextBoxField {

	private static final long serialVersionUID = 1L;

	protected Object parse(String text) {
		User user = text.trim().isEmpty() ? null : VDocManagers.getDirectoryManager().getUserByLogin(text.trim());
		if (user == null && !text.trim().isEmpty()) {
			throw new IllegalArgumentException(text);
		}
		return user;
	}

	protected String format(Object value) {
		return value instanceof User ? ((User) value).getLogin() : super.format(value);
	}
}
