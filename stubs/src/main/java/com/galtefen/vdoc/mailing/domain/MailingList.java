// Stand-in for the platform's mailing list.
package com.galtefen.vdoc.mailing.domain;

import com.galtefen.vdoc.sdk.interfaces.IMailingList;

import java.io.Serializable;

public class MailingList implements IMailingList, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public MailingList(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
