// Stand-in for the platform's mail helper: the mail queue, which keeps the mails enqueued until they are sent,
// and the SMTP session on the host and port of the configuration
package com.galtefen.vdoc.mail.classes;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.mail.structures.MailData;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailHelper {

	private static final Logger LOGGER = Logger.getLogger(MailHelper.class);

	private static final List<MailData> QUEUE = new ArrayList<MailData>();

	/**
	 * Puts the mail on the queue, then sends the queue to the SMTP server of the configuration; a mail that cannot be
	 * sent stays queued.
	 */
	public static synchronized void enqueueMail(MailData mail, IContext context) {
		QUEUE.add(mail);
		Session session = getMailSessionServer();
		for (MailData queued : new ArrayList<MailData>(QUEUE)) {
			try {
				sendMail(session, isSSLMailSessionServer(), queued.getMessage());
				QUEUE.remove(queued);
			} catch (MessagingException e) {
				LOGGER.warn("Mail kept in the queue: " + e.getMessage());
			}
		}
	}

	/**
	 * @return the mails waiting in the queue
	 */
	public static synchronized List<MailData> getQueuedMails() {
		return new ArrayList<MailData>(QUEUE);
	}

	/**
	 * @return a session on the SMTP server of the configuration (mail.smtp.host, mail.smtp.port, mail.smtp.ssl)
	 */
	public static Session getMailSessionServer() {
		Properties properties = new Properties();
		properties.setProperty("mail.smtp.host", ConfigurationHelper.getString("mail.smtp.host"));
		properties.setProperty("mail.smtp.port", String.valueOf(ConfigurationHelper.getInt("mail.smtp.port", 25)));
		if (ConfigurationHelper.getString("mail.smtp.from") != null) {
			properties.setProperty("mail.smtp.from", ConfigurationHelper.getString("mail.smtp.from"));
		}
		properties.setProperty("mail.smtp.ssl.enable", String.valueOf(isSSLMailSessionServer()));
		return Session.getInstance(properties);
	}

	public static boolean isSSLMailSessionServer() {
		return ConfigurationHelper.getBoolean("mail.smtp.ssl", false);
	}

	/**
	 * Sends the message through the session's SMTP server (smtps when ssl)
	 */
	public static void sendMail(Session session, boolean ssl, MimeMessage message) throws MessagingException {
		message.saveChanges();
		try (Transport transport = session.getTransport(ssl ? "smtps" : "smtp")) {
			transport.connect();
			transport.sendMessage(message, message.getAllRecipients());
		}
	}

	/**
	 * @return the addresses of a value: an address, a text of addresses separated by commas or semicolons, or a collection of them
	 */
	public static List<InternetAddress> getInternetAddresses(Object value) throws AddressException {
		List<InternetAddress> addresses = new ArrayList<InternetAddress>();
		if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				addresses.addAll(getInternetAddresses(element));
			}
		} else if (value instanceof InternetAddress) {
			addresses.add((InternetAddress) value);
		} else if (value != null && !value.toString().trim().isEmpty()) {
			for (InternetAddress address : InternetAddress.parse(value.toString().replace(';', ','), false)) {
				addresses.add(address);
			}
		}
		return addresses;
	}
}
