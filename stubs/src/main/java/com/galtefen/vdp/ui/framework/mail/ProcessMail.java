// Stand-in for the UI framework's process mail: the message of a mail form for a workflow instance and task
package com.galtefen.vdp.ui.framework.mail;

import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class ProcessMail {

	private final MimeMessage message;

	private final WorkflowInstance workflowInstance;

	private final TaskInstance taskInstance;

	private final String language;

	public ProcessMail(MailForm mailForm, Session session, WorkflowInstance workflowInstance, Object sender, TaskInstance taskInstance, Object recipients,
			Object copies, Object attachments, String language) {
		this.message = new MimeMessage(session);
		this.workflowInstance = workflowInstance;
		this.taskInstance = taskInstance;
		this.language = language;
	}

	public MimeMessage getMessage() {
		return message;
	}

	public WorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}

	public TaskInstance getTaskInstance() {
		return taskInstance;
	}

	public String getLanguage() {
		return language;
	}
}
