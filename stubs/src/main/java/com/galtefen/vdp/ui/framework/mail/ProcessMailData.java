// Stand-in for the UI framework's process mail data: a process mail handed to the mail extensions
package com.galtefen.vdp.ui.framework.mail;

import com.galtefen.vdoc.mail.structures.MailData;

public class ProcessMailData extends MailData {

	private final ProcessMail processMail;

	public ProcessMailData(ProcessMail processMail) {
		super(processMail.getMessage());
		this.processMail = processMail;
	}

	public ProcessMail getProcessMail() {
		return processMail;
	}
}
