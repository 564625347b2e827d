// Stand-in for a mail waiting in the mail queue
package com.galtefen.vdoc.mail.structures;

import javax.mail.internet.MimeMessage;

public class MailData {

	private MimeMessage message;

	public MailData() {
	}

	public MailData(MimeMessage message) {
		this.message = message;
	}

	public MimeMessage getMessage() {
		return message;
	}

	public void setMessage(MimeMessage message) {
		this.message = message;
	}
}
