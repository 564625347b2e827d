// Stand-in for the platform's mail helper: the mail queue, which keeps the mails enqueued until they are sent
package com.galtefen.vdoc.mail.classes;

import com.galtefen.vdoc.mail.structures.MailData;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.ArrayList;
import java.util.List;

public class MailHelper {

	private static final List<MailData> QUEUE = new ArrayList<MailData>();

	public static synchronized void enqueueMail(MailData mail, IContext context) {
		QUEUE.add(mail);
	}

	/**
	 * @return the mails waiting in the queue
	 */
	public static synchronized List<MailData> getQueuedMails() {
		return new ArrayList<MailData>(QUEUE);
	}
}
