package com.galtefen.vdoc.directory.ui.providers.sheets;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;

/**
 * The sheet of a user (the context's object: his id) in the directory admin screen: first and last name, e-mail,
 * extended attributes.
 */
public class UserSheetProvider extends AbstractDirectoryObjectSheetProvider {

	private static final long serialVersionUID = 1L;

	public UserSheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
		super(context, document, abstractSheet);
	}

	/** reads the user and his values the first time, then gives him the values of the fields */
	protected void updateDirectoryObject() throws Exception {
		if (directoryObject == null) {
			User user = VDocManagers.getDirectoryManager().getUser(context.getObjectName());
			if (user == null) {
				throw new VDocException("No user " + context.getObjectName());
			}
			directoryObject = user;
			map.put("firstName", user.getFirstName());
			map.put("lastName", user.getLastName());
			map.put("email", user.getEmail());
			return;
		}
		User user = (User) directoryObject;
		user.setFirstName((String) document.getAbstractFieldByName("firstName").getValue());
		user.setLastName((String) document.getAbstractFieldByName("lastName").getValue());
		user.setEmail((String) document.getAbstractFieldByName("email").getValue());
	}
}
