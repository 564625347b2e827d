/*
 * Sends an HTML email as a workflow treatment step, in two phases. execute reads the treatment
 * definition, resolves the recipients and builds one MimeMessage per supported language, storing
 * each through setLocalizedMimeMessage; asyncExecute later fetches each stored message, adds the
 * recipients grouped by language in serializedMimeMessages and sends it through either the server
 * mail session or the connector's InnerConnection. Each message is assembled by buidMessage in a
 * fixed order: sender and subject, then body, then attachments. When the body comes from an active
 * mail form with extension classes, those extensions can force the language, rewrite the
 * recipients and stop a message from being stored. Fields set during execute carry state into
 * asyncExecute, so execute must run first on the same instance.
 */
package com.galtefen.vdoc.connectors.mail;

import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.vdoc.connectors.mail.MailConnection.InnerConnection;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.helpers.ValidatorHelper;
import com.galtefen.vdoc.mail.classes.MailHelper;
import com.galtefen.vdoc.mail.extensions.IMailExtensionSupport;
import com.galtefen.vdoc.mail.structures.MailData;
import com.galtefen.vdoc.mailing.domain.MailingList;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IMailForm;
import com.galtefen.vdoc.sdk.interfaces.IMailingList;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.structs.MailRecipients;
import com.galtefen.vdoc.sdk.utils.HTMLUtils;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.form.domain.ComplementaryInfoMailForm;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.mail.MailBox;
import com.galtefen.vdp.ui.framework.mail.ProcessMail;
import com.galtefen.vdp.ui.framework.mail.ProcessMailData;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.sun.mail.smtp.SMTPAddressFailedException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.w3c.dom.Element;

/**
 * This class is an inner sendmail treatment that sends a email during a
 * workflow step. The information required to send the email are defined at the
 * treatment step.
 */
@SuppressWarnings("deprecation")
public class MailTreatmentConnector extends BaseInnerMailTreatmentConnector {
	/**
	 * The version id.
	 */
	private static final long serialVersionUID = 5519551231254749456L;

	/**
	 * The multipart
	 */
	private transient Multipart multipart = null;
	
	/**
	 * Copied from fldUseExternalDataConnection in execute. asyncExecute reads this field instead
	 * of the definition, so it picks the same session source as the build phase: the server
	 * session when false, the InnerConnection when true.
	 */
	private boolean useExternalDataConnection = false;
	
	/**
	 * Set only in execute, when the mail form has extensions and at least one owner exists. When
	 * non-null, asyncExecute adds TO, CC and BCC per language from it instead of sending every
	 * owner as BCC.
	 */
	private MailRecipients mailRecipients = null;
	
	/**
	 * When true, an invalid or empty sender, an address error or an empty recipient set throws
	 * SDKException. When false, those cases are only logged as warnings and the mail is still
	 * built. It stays false unless the definition holds a stopExecution value.
	 */
	private boolean stopExecution = false;
	
	/**
	 * Temp files backing the attachment parts. They must outlive the build phase because
	 * FileDataSource reads them when the message is written out; asyncExecute deletes them and
	 * clears the list after a send.
	 */
	private List<File> attachedFiles =  new ArrayList<>();

	/**
	 * Retrieves the multipart
	 * 
	 * @return The multipart
	 */
	private Multipart getMultipart() {
		return multipart;
	}

	/**
	 * Returns true if the mail has attachments, false if no attachment was
	 * found.
	 * 
	 * @return true if the mail is a multipart, false otherwise
	 */
	private boolean isMultipart() {
		// Non-null only when fldIncludeAttachments was true in execute; extractMessageContent and
		// extractAttachments both branch on this.
		return multipart != null;
	}	
	
	/**
	 * Build phase. Recipients are resolved first, then the mail form extensions may pick a
	 * language and rewrite the recipients, then one message per supported language is built and
	 * stored. Exceptions go through manageSendFailedException, which may swallow them; the method
	 * returns 1 whenever it does not throw.
	 */
	@SuppressWarnings({"unchecked"})
	public int execute(IContext context, IWorkflowInstance workflowInstance, ITaskInstance taskInstance, Element customElement) {
		if(context==null)  {
			// A null context falls back to the sysadmin login's context, so later reads of the
			// user or language have an object to work on.
			context=getWorkflowModule().getContextByLogin("sysadmin");
		}
		boolean includeAttachments = (boolean) getTreatmentDefinition().getValue("fldIncludeAttachments");
		if (includeAttachments) {
			// Created here only so isMultipart turns true; extractMessageContent replaces it with
			// a fresh instance for every language.
			multipart = new MimeMultipart();
		}
		if(getTreatmentDefinition().getValue("stopExecution")!=null) {
			stopExecution=(boolean) getTreatmentDefinition().getValue("stopExecution");
		}
		try{
			ITask task = taskInstance.getTask();
				// Must run before the extension block, which reads the language owners this step
				// places in serializedMimeMessages.
				extractRecipients(context, workflowInstance, task);
			ProcessMail mail=null;
			Collection<IMailExtensionSupport> extensionsClasses=null;
			Collection<String> extensionsNames=null;
			IMailForm mailForm=null;
			String forceLanguage=null;
			workflowInstance.getCurrentTaskInstance(context);
			//manage the extensions
			if(isMessageContentFromMailForm()) {
				mailForm=(IMailForm) getTreatmentDefinition().getValue("fldMailForm");
				if(mailForm!=null && mailForm.isActive() && mailForm instanceof MailForm) {
					if(CollectionUtils.isNotEmpty(mailForm.getExtensionClassesNames(true))) {
						extensionsNames=mailForm.getExtensionClassesNames(true);
						ProcessMail processMail=new ProcessMail((MailForm) mailForm, null, (WorkflowInstance) workflowInstance, null, (TaskInstance) taskInstance, null,null, null, null);
						ProcessMailData processMailData=new ProcessMailData(processMail);
						try {
							// These extension instances wrap a ProcessMail built without a mail
							// session; here they only supply the language and recipients.
							extensionsClasses=CollectionUtils.cast( SDKExtensionHelper.getExtensionClasses(extensionsNames,IMailExtensionSupport.class,new Class[]{MailData.class},new Object[]{processMailData}),IMailExtensionSupport.class);
							if(CollectionUtils.isNotEmpty(extensionsClasses)){
								Map<String, List<InternetAddress>> owners=serializedMimeMessages.getMapLanguageOwners();
								if(!owners.isEmpty()){
									//change the language if one custom language is defined
									if(!extensionsClasses.isEmpty()){
										forceLanguage=SDKExtensionHelper.fireStringEvent(extensionsClasses,"onFillLanguageMail");
									}			
									//at least one language must be added
									String defaultLanguage=forceLanguage==null?null:forceLanguage.toLowerCase();
									if(StringUtils.isEmpty(forceLanguage)){
										defaultLanguage=owners.entrySet().iterator().next().getKey();
									}								
									mailRecipients=new MailRecipients(defaultLanguage);
									Iterator<Entry<String, List<InternetAddress>>> iter=owners.entrySet().iterator();
									Entry<String, List<InternetAddress>> entry=null;
									while(iter.hasNext()){
										entry=iter.next();
										// Every owner found by extractRecipients is registered as
										// BCC under its own language before onFillRecipients lets
										// the extensions change the set.
										mailRecipients.addRecipients(RecipientType.BCC, CollectionUtils .cast(entry.getValue(), Address.class),entry.getKey());
									}
									SDKExtensionHelper.fireVoidEvent(extensionsClasses,"onFillRecipients",new Class[]{MailRecipients.class},new Object[]{mailRecipients});
									//just for checking the addresses
									MailBox.checkAddresses(mailRecipients);
									//Clear hashmap serializedMimeMessages.getMapLanguageOwners() and add all the recipients
									serializedMimeMessages.getMapLanguageOwners().clear();
									for(String language:mailRecipients.getLanguages()){
										List<Address>addresses=mailRecipients.getAllRecipients(language);
										for(Address address:addresses){
											serializedMimeMessages.addOwners(language,(InternetAddress)address);
										}
									}
								}
							}
						} catch (Exception e) {
							throw new WorkflowModuleException(e);
						}
					}	
				}				
			}
			
			useExternalDataConnection= (boolean) getTreatmentDefinition().getValue("fldUseExternalDataConnection");
			Session sesssion=null;
			// The session chosen here is handed to every message built below; asyncExecute repeats
			// the same choice when sending.
			if(!useExternalDataConnection) {
				sesssion=MailHelper.getMailSessionServer();
			}			
			else {
				sesssion=((InnerConnection) getConnection()).getSession();
			}
			// One message per supported language is stored, even when the owners map holds fewer
			// languages.
			for (String language : getSupportedLanguages()) {
				if(isMessageContentFromMailForm() && CollectionUtils.isNotEmpty(extensionsClasses)) {
					// A forced language drives the message text, but the result is still stored
					// under the loop language. Owner groups keyed by that loop language therefore
					// still find a message.
					String currentLanguage=StringUtils.isNotEmpty(forceLanguage)?forceLanguage:language;
					ProcessMail processMail=new ProcessMail((MailForm) mailForm, sesssion, (WorkflowInstance) workflowInstance, null, (TaskInstance) taskInstance, null,null, null, currentLanguage);
					ProcessMailData languageProcessMailData=languageProcessMailData=new ProcessMailData(processMail);
					languageProcessMailData.getMessage().setHeader("Content-Type", "text/html; charset=utf-8");
					buidMessage(context, workflowInstance, task, languageProcessMailData.getMessage(), currentLanguage);
					boolean send=true;
					// The extensions are recreated around this language's ProcessMailData, so
					// beforeSendMail and afterSendMail act on the message just built.
					extensionsClasses=CollectionUtils.cast( SDKExtensionHelper.getExtensionClasses(extensionsNames,IMailExtensionSupport.class,new Class[]{MailData.class},new Object[]{languageProcessMailData}),IMailExtensionSupport.class);
					// A false result from beforeSendMail leaves this language with no stored
					// message.
					if(!SDKExtensionHelper.fireBooleanEvent(extensionsClasses,"beforeSendMail",null,null)) {
						LOGGER.debug("Mail sending disabled by extension");
						send=false;
					}	
					if(send) {
						setLocalizedMimeMessage(language, languageProcessMailData.getMessage());
						if(CollectionUtils.isNotEmpty(extensionsClasses)) {
							// afterSendMail fires once the message is stored, which is before
							// asyncExecute actually sends it.
							SDKExtensionHelper.fireVoidEvent(extensionsClasses,"afterSendMail",null,null);
						}						
					}
				}
				else {
					// Path without mail form extensions: a plain message per language, built and
					// stored the same way.
					MimeMessage message = new MimeMessage(sesssion);
					message.setHeader("Content-Type", "text/html; charset=utf-8");
					buidMessage(context, workflowInstance, task, message, language);
					setLocalizedMimeMessage(language, message);
				}				
			}
		}catch (Exception e) {
			manageSendFailedException(e);		
		}
		return 1;
	}
	

	/**
	 * Send phase. For each language group in serializedMimeMessages, it fetches the stored message
	 * for the chosen language through the session and sends it. A group whose message comes back
	 * null is skipped.
	 */
	@Override
	public void asyncExecute(Element customElement) {
		try {
			InnerConnection innerConnection=null;
			Session session=null;
			if(!useExternalDataConnection) {
				session=MailHelper.getMailSessionServer();
			}
			else {
				innerConnection=((InnerConnection) getConnection());
				session=innerConnection.getSession();
			}		
			String defaultLanguage=null;
			String fldBodyChoices= (String) getTreatmentDefinition().getValue("fldBodyChoices");
			if("fromMailForm".equals(fldBodyChoices)) {
				ComplementaryInfoMailForm mailForm=(ComplementaryInfoMailForm) getTreatmentDefinition().getValue("fldMailForm");
				// Only the mail form body option sets a default language, taken from the form
				// itself.
				defaultLanguage=mailForm.getLanguage();
			}
			for (Entry<String, List<InternetAddress>> entry : serializedMimeMessages.getMapLanguageOwners().entrySet()) {
				String language=null;
				// When the form's language has its own owner group, that language's message goes
				// to every group; otherwise each group gets the message stored under its own key.
				// For example, with form language en and groups en and fr, the fr group also
				// receives the en text.
				if(org.apache.commons.lang3.StringUtils.isNotEmpty(defaultLanguage) && serializedMimeMessages.getMapLanguageOwners().get(defaultLanguage)!=null) {
					language=defaultLanguage;
				}else {
					language= entry.getKey();
				}	
				MimeMessage mimeMessage=getLocalizedMimeMessage(language, session);
				if (mimeMessage != null) {
					if(mailRecipients!=null){
						//For extension with custom mail form
						List<Address> addresses= mailRecipients.getRecipients(RecipientType.TO, entry.getKey());
						mimeMessage.addRecipients(RecipientType.TO, addresses.toArray(new InternetAddress[addresses.size()]));
						addresses= mailRecipients.getRecipients(RecipientType.CC, entry.getKey());
						mimeMessage.addRecipients(RecipientType.CC, addresses.toArray(new InternetAddress[addresses.size()]));
						addresses= mailRecipients.getRecipients(RecipientType.BCC, entry.getKey());
						mimeMessage.addRecipients(RecipientType.BCC, addresses.toArray(new InternetAddress[addresses.size()]));
					}else{
						// setRecipients replaces any earlier BCC list with all owners of this
						// group; no TO or CC is set on this path.
						mimeMessage.setRecipients(RecipientType.BCC, entry.getValue().toArray(new InternetAddress[entry.getValue().size()]));
					}
					
					if(!useExternalDataConnection){
						MailHelper.sendMail(session,MailHelper.isSSLMailSessionServer(), mimeMessage);	
					}
					else{
						innerConnection.sendMessage(mimeMessage);
					}
					// The temp attachment files are deleted and the list is cleared after a
					// message has been handed to the sender.
					if(!attachedFiles.isEmpty()) {
						for(File file:attachedFiles) {
							file.delete();
						}
						attachedFiles.clear();
					}
				}							
			}
		} catch (Exception e) {
			manageSendFailedException(e);
		} 		
	}

	/**
	 * Only a SendFailedException whose next exception is an SMTPAddressFailedException with SMTP
	 * reply code 452 is rethrown, as an SDKException around a new SendFailedException carrying its
	 * message. Any other SendFailedException returns without throwing, and every other exception
	 * is wrapped in an SDKException.
	 */
	private void manageSendFailedException(Exception e) {
		if(e instanceof SendFailedException) {
			SendFailedException sendFailedException=(SendFailedException) e;
			if(sendFailedException.getNextException()!=null && sendFailedException.getNextException() instanceof SMTPAddressFailedException) {
				SMTPAddressFailedException smtpAddressFailedException=(SMTPAddressFailedException) sendFailedException.getNextException();
				if(452==smtpAddressFailedException.getReturnCode()) {
					throw new SDKException(new SendFailedException(smtpAddressFailedException.getMessage()));
				}
			}
		}else {
			throw new SDKException(e);
		}
	}

	/**
	 * Order matters. extractMessageContent starts a fresh multipart and adds the body part;
	 * extractAttachments then appends the files and sets the multipart as content. Swapping them
	 * would drop the attachments.
	 */
	private void buidMessage(IContext context, IWorkflowInstance workflowInstance, ITask task, MimeMessage message,
			String language) throws MessagingException, WorkflowModuleException, IOException {
		prepareMessage(context, workflowInstance, task, message, language);

		// The message content
		extractMessageContent(context, workflowInstance, message, language);

		// Get attachments
		extractAttachments(workflowInstance, message);
		// Set the sent date
		message.setSentDate(new Date());
	}

	/**
	 * Does nothing unless attachments were requested. Each attachment from every configured
	 * property is copied into a temp file and added as a binary MIME part.
	 */
	private void extractAttachments(IWorkflowInstance workflowInstance, MimeMessage message)
			throws WorkflowModuleException, IOException, MessagingException {

		if (isMultipart()) {

		@SuppressWarnings("unchecked")
		Collection<IProperty> attachmentProperties = (Collection<IProperty>) getTreatmentDefinition()
				.getValue("fldAttachment");
		
		if (attachmentProperties != null) {

			for (IProperty attachmentProperty : attachmentProperties) {

				Collection<IAttachment> attachments = getWorkflowModule()
						.getAttachments(workflowInstance, attachmentProperty.getName());
				if (attachments != null) {
					for (IAttachment attachment : attachments) {
						
						// The suffix keeps only the last path element of the attachment name. For
						// example, a/b/report.pdf gives a temp file ending in _report.pdf.
						DataSource fileDataSource = new FileDataSource(File.createTempFile("mail", "_" + new File(attachment.getName()).getName()));
						OutputStream out = fileDataSource.getOutputStream();
						// The content is fully written into the temp file here; FileDataSource
						// reads it back when the message is serialized.
						attachment.getContent(out);

						MimeBodyPart attachmentPart = new MimeBodyPart();
						
						attachmentPart.setHeader("Content-Transfer-Encoding", "binary");
						attachmentPart.setDataHandler(new DataHandler(fileDataSource));
						attachmentPart.setFileName(attachment.getName());

						getMultipart().addBodyPart(attachmentPart); 
						
						out.close();
						// Recorded so asyncExecute can delete the file after sending.
						attachedFiles.add(((FileDataSource)fileDataSource).getFile());
					}
				}
			 }
		}

			// Set after the loop, so the content holds the body part plus every attachment part.
			message.setContent(getMultipart());

		}
	}

	@SuppressWarnings("unchecked")
	private void prepareMessage(IContext context, IWorkflowInstance workflowInstance, ITask task, MimeMessage message,
			String language) throws UnsupportedEncodingException, MessagingException {

		// Sender then subject; both may throw SDKException when stopExecution is set.
		extractMessageSender(context, workflowInstance, task, message);
		// The message subject
		extractMessageSubject(context, workflowInstance, message, language);
	}

	@SuppressWarnings("unchecked")
	private void extractMessageSender(IContext context, IWorkflowInstance workflowInstance, ITask task,
			MimeMessage message) throws UnsupportedEncodingException, MessagingException {
		// fromCurrentContext uses the context user's email; fromField accepts an IUser, which also
		// gives a full name, or a plain string; fromConfiguration reads mail.smtp.from. Any other
		// value leaves the email null.
		String option = (String) getTreatmentDefinition().getValue("fldSenderChoices");
		String email = null;
		String fullName = null;

		switch (option) {
		case "fromCurrentContext":
			email = context.getUser().getEmail();
			break;
		case "fromField":
			IProperty fromProperty = (IProperty) getTreatmentDefinition().getValue("fldFrom");
			if (fromProperty != null) {
				Object fromValue = workflowInstance.getValue(fromProperty.getName());

				if (fromValue instanceof IUser) {
					IUser sender = (IUser) fromValue;
					email = sender.getEmail();
					fullName = sender.getFullName();
				} else if (fromValue instanceof String) {
					email = (String) fromValue;
				}
			}
			break;
		case "fromConfiguration":
			email = ConfigurationHelper.getString("mail.smtp.from");
			break;
		default:
			break;
		}
		
		// Check if sender is correct
		if (!ValidatorHelper.validate(email, "email")) {
			if (stopExecution) {
				throw new SDKException(getStaticString("treatment.mail.sendMail.errors.invalidSender", new String[]{task.getName()}) + " "
						+ getStaticString("treatment.mail.sendMail.errors.executionStopped"));
			} else {
				LOGGER.warn(getStaticString("treatment.mail.sendMail.errors.invalidSender", new String[]{task.getName()}));
			}
		}
		
		// A blank sender is replaced by a configured default before the address is built.
		email = checkSenderEmail(email);
		// fullName is null unless the sender came from an IUser field; a null personal name gives
		// a bare address.
		InternetAddress senderAddress = new InternetAddress(email, fullName);
		message.setFrom(senderAddress);
	}

	
	/**
	 * A blank email falls back to the connection definition's fldMailSender when a connection
	 * definition exists, otherwise to mail.smtp.from. If it is still blank, it throws under
	 * stopExecution or is logged and returned as is.
	 */
	private String checkSenderEmail(String email) {

		if (org.apache.commons.lang3.StringUtils.isBlank(email)) {
			if (getConnectionDefinition() != null) {
				email = (String) getConnectionDefinition().getValue("fldMailSender");
			} else {
				email = ConfigurationHelper.getString("mail.smtp.from");
			}
		}
		if (org.apache.commons.lang3.StringUtils.isBlank(email)) {
			if (stopExecution) {
				throw new SDKException(getStaticString("treatment.mail.sendMail.errors.emptySender"));
			}
			LOGGER.warn(getStaticString("treatment.mail.sendMail.errors.emptySender"));
		}

		return email;
	}

	@SuppressWarnings("unchecked")
	private void extractRecipients(IContext context, IWorkflowInstance workflowInstance, ITask task)
			throws UnsupportedEncodingException, MessagingException {
		// fromMailingList and fromField fill the language owners; any other option adds none, so
		// the empty-recipient check below applies.
		String option = (String) getTreatmentDefinition().getValue("fldRecipientsChoices");
		try {

			switch (option) {
			case "fromMailingList":
				IMailingList mailingList = (IMailingList) getTreatmentDefinition().getValue("fldMailingList");
				extractMailFromMailingList(context, (MailingList)mailingList, task);
				break;
			case "fromField":
				List<Object> toProperties = CollectionUtils.castToList(getTreatmentDefinition().getValue("fldTo"),
						Object.class);
					extractMailFromProperty(context,toProperties, workflowInstance, task);
				break;
			default:
				break;
			}
		} catch (AddressException e) {
			if (stopExecution) {
				throw new SDKException(
						e.getMessage() + " " + getStaticString("treatment.mail.sendMail.errors.executionStopped"));
			}
			LOGGER.warn(e.getMessage());
		}

		// With no recipients, it throws under stopExecution or logs a warning and lets the build
		// go on.
		if (!isRecipients()) {
			if (stopExecution) {
				throw new SDKException(getStaticString("treatment.mail.sendMail.errors.emptyRecipient",
						new String[]{getTreatmentDefinition().getLabel(context.getLanguage())}) + " "
						+ getStaticString("treatment.mail.sendMail.errors.executionStopped"));
			}
			LOGGER.warn(getStaticString("treatment.mail.sendMail.errors.emptyRecipient"));
		}

	}

	/**
	 * The body option selects text, a field or a mail form; the result is always set as UTF-8
	 * HTML.
	 */
	@SuppressWarnings({ "unchecked" })
	private void extractMessageContent(IContext context, IWorkflowInstance workflowInstance, MimeMessage message,
			String language) throws MessagingException, WorkflowModuleException {

		Object messageContent = null;
		String option = (String) getTreatmentDefinition().getValue("fldBodyChoices");
		switch (option) {
		case "fromValue":
			messageContent = extractMessageContentFromText(context, workflowInstance, message, language);
			break;
		case "fromField":
			messageContent = extractMessageContentFromField(workflowInstance, message);
			break;
		case "fromMailForm":
			messageContent = extractMessageContentFromMailForm(context, workflowInstance, message, language);
			break;
		default:
			break;
		}

		if (isMultipart()) {
			// Assign multipart to MimeMultipart
			multipart = new MimeMultipart();

			// Add the message to the multipart List
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setContent(messageContent, "text/html; charset=utf-8");
			getMultipart().addBodyPart(messageBodyPart);
		} else {
			// Without attachments, the HTML body becomes the whole message content.
			message.setContent(messageContent, "text/html; charset=utf-8");
		}
	}

	private boolean isMessageContentFromMailForm() {
		if(StringUtils.equals((String) getTreatmentDefinition().getValue("fldBodyChoices"),"fromMailForm")) {
			return true;
		}
		return false;
	}	
	
	@SuppressWarnings({ "unchecked" })
	private Object extractMessageContentFromText(IContext context, IWorkflowInstance workflowInstance, MimeMessage message, String language) throws MessagingException {
		Object bodyContentValue = getTreatmentDefinition().getValue("fldBodyContent");
		if (bodyContentValue == null) {
			throw new SDKException(getStaticString("treatment.mail.sendMail.errors.emptyMessageContent"));
		}
		// The stored body is a byte array decoded with the JVM default charset, then its
		// expressions and relative image URLs are resolved.
		String textBodyContentValue = new String((byte[]) bodyContentValue).toString();
		textBodyContentValue = evaluateExpressions(textBodyContentValue, context, workflowInstance, language, true);
		textBodyContentValue = evaluateRelativeUrls(LOGGER, textBodyContentValue);
		return textBodyContentValue;
	}
	
	/**
	 * Makes image URLs absolute so they resolve outside the web application. The base URL comes
	 * from the current request when a Navigator exists, otherwise from the MAIL_BASE_URL setting.
	 */
	public static String evaluateRelativeUrls(Logger logger, String text) {
		String contextPath = "";
		String baseURL = "";
		if (Navigator.getNavigator() != null) {
			contextPath = Navigator.getNavigator().getExecutionContext().getRequest().getContextPath() + "/";
			baseURL = Navigator.getNavigator().getExecutionContext().getRequest().getScheme() + "://";
			baseURL += Navigator.getNavigator().getExecutionContext().getRequest().getServerName();
			baseURL += Navigator.getNavigator().getExecutionContext().getRequest()
					.getServerPort() != 80
							? ":" + Navigator.getNavigator().getExecutionContext().getRequest().getServerPort()
							: "";
			baseURL += contextPath;
		} else {
			baseURL = ConfigurationHelper.getConfiguration().getString("MAIL_BASE_URL");
			if (StringUtils.isEmpty(baseURL)) {
				logger.warn("Mail base url is missing ! ");
			} else if (baseURL.endsWith("/")) {
				int beginIndexOfContextPath = baseURL.substring(0, baseURL.length() - 2).lastIndexOf("/");
				if (beginIndexOfContextPath > 1) {
					contextPath = baseURL.substring(beginIndexOfContextPath);
				}
			}
		}
		// Only fragments from <img to /> are rewritten, and only when a context path is known and
		// the fragment does not already hold the base URL.
		List<String> expressions = StringUtils.findNoRegEx(text, "<img", "/>");
		for (String expression : expressions) {
			if (StringUtils.isNotEmpty(contextPath) && !expression.contains(baseURL)) {
				String absoluteURL = StringUtils.replaceFirst(expression, contextPath, baseURL);
				text = StringUtils.replaceAll(text, expression, absoluteURL);
			}
		}

		return text;
	}
	
	@SuppressWarnings({ "unchecked" })
	private Object extractMessageContentFromField(IWorkflowInstance workflowInstance, MimeMessage message)
			throws MessagingException {
		IProperty bodyProperty = (IProperty) getTreatmentDefinition().getValue("fldBody");
		// A missing property or a null field value both throw SDKException for empty content.
		if (bodyProperty != null) {
			Object value = workflowInstance.getValue(bodyProperty.getName());
			if (value == null) {
				throw new SDKException(getStaticString("treatment.mail.sendMail.errors.emptyMessageContent"));
			}
			if (value instanceof String) {
				// Strings are converted by HTMLUtils.getHTMLString; other value types are passed
				// to setContent unchanged.
				return HTMLUtils.getHTMLString((String) value);
			} else {
				return value;
			}
		} else {
			throw new SDKException(getStaticString("treatment.mail.sendMail.errors.emptyMessageContent"));
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	private Object extractMessageContentFromMailForm(IContext context, IWorkflowInstance workflowInstance,
			MimeMessage message, String language) throws WorkflowModuleException, MessagingException {
		IMailForm mailForm = (IMailForm) getTreatmentDefinition().getValue("fldMailForm");
		// A missing or inactive form throws, as does a form that builds a null message for this
		// language.
		if (mailForm != null && mailForm.isActive()) {
			String mailMessage = getWorkflowModule().buildMailMessage(workflowInstance, mailForm, language);
			if (mailMessage == null) {
				throw new SDKException(getStaticString("treatment.mail.sendMail.errors.emptyMessageContent"));
			}
			return mailMessage;
		} else {
			throw new SDKException(getStaticString("treatment.mail.sendMail.errors.emptyMessageContent"));
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	private void extractMessageSubject(IContext context, IWorkflowInstance workflowInstance, MimeMessage message,
			String language) throws MessagingException {
		String option = (String) getTreatmentDefinition().getValue("fldSubjectChoices");
		String subject = "";

		switch (option) {

		case "defaultValue":
			// The default subject is the reference in brackets, then the title.
			subject = evaluateExpressions("[${sys_Reference}] - ${sys_Title}", context, workflowInstance, language);
			break;
		case "fromValue":
			subject = (String) getTreatmentDefinition().getValue("fldCustomSubject");
			subject = evaluateExpressions(subject, context, workflowInstance, language);
			break;
		case "fromField":
			IProperty subjectProperty = (IProperty) getTreatmentDefinition().getValue("fldSubject");
			// The field value is cast to String, so the subject field must hold text.
			subject = (String) workflowInstance.getValue(subjectProperty.getName());
			break;
		default:
			break;
		}

		// An empty subject leaves the header unset. Newlines become spaces because a subject is a
		// single header line, encoded as UTF-8.
		if (StringUtils.isNotEmpty(subject)) {
			message.setSubject(StringUtils.replaceNewline(subject, " "), "utf-8");
		}
	}

}
