/*
 * Wraps a javax.mail Session for the mail treatments: callers read the session to build messages
 * and pass them back to be sent.
 */
package com.galtefen.vdoc.connectors.mail;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * A connection to a mail server other than the platform's.
 */
public class MailConnection {

	public static class InnerConnection {

		private final Session session;

		public InnerConnection(Session session) {
			this.session = session;
		}

		public Session getSession() {
			return session;
		}

		/**
		 * Transport.send uses the session the message was built on, so the held session is not
		 * passed here.
		 */
		public void sendMessage(MimeMessage message) throws MessagingException {
			Transport.send(message);
		}
	}
}
