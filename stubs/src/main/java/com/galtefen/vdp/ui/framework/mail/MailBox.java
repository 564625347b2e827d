// Stand-in for the UI framework's mail box: checks the addresses of the recipients
package com.galtefen.vdp.ui.framework.mail;

import com.galtefen.vdoc.core.helpers.ValidatorHelper;
import com.galtefen.vdoc.sdk.structs.MailRecipients;

import javax.mail.Address;
import javax.mail.internet.AddressException;

public class MailBox {

	public static void checkAddresses(MailRecipients recipients) throws AddressException {
		for (String language : recipients.getLanguages()) {
			for (Address address : recipients.getAllRecipients(language)) {
				if (!ValidatorHelper.validate(address.toString(), "email")) {
					throw new AddressException("Invalid address", address.toString());
				}
			}
		}
	}
}
