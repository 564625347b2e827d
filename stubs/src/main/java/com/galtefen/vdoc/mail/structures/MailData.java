// Stand-in for a mail waiting in the mail queue
package com.galtefen.vdoc.mail.structures;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailData {

	private MimeMessage message;

	public MailData() {
	}

	public MailData(MimeMessage message) {
		this.message = message;
	}

	/**
	 * @return the message, made on the first call
	 */
	public MimeMessage getMessage() {
		if (message == null) {
			message = new MimeMessage(Session.getInstance(new Properties()));
		}
		return message;
	}

	public void setMessage(MimeMessage message) {
		this.message = message;
	}

	public void addTo(String address, String name) throws MessagingException, UnsupportedEncodingException {
		getMessage().addRecipient(Message.RecipientType.TO, new InternetAddress(address, name));
	}

	public void setSubject(String subject) throws MessagingException {
		getMessage().setSubject(subject);
	}

	public void setMsg(String text) throws MessagingException {
		getMessage().setText(text);
	}
}
