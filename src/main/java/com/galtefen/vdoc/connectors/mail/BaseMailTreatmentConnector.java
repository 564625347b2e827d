/*
 * Gathers mail recipients from mailing lists and workflow properties, and holds one MIME message
 * per language as bytes. Each address is checked as an email before it is stored in
 * serializedMimeMessages, filed under the owning user's language or, for bare addresses, the
 * connector's own language. A malformed address does not stop collection: the rest are still
 * stored, and an AddressException naming the task is thrown at the end. Messages are written to
 * bytes by setLocalizedMimeMessage and rebuilt against a given mail Session by
 * getLocalizedMimeMessage.
 */
package com.galtefen.vdoc.connectors.mail;

import com.galtefen.vdoc.core.helpers.ValidatorHelper;
import com.galtefen.vdoc.mail.classes.MailHelper;
import com.galtefen.vdoc.mailing.domain.MailingList;
import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnector;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.ITask;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.localization.structures.LocalizationObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public abstract class BaseMailTreatmentConnector<T> extends BaseTreatmentConnector<T> {
	
	private static final long serialVersionUID = 1L;

	/** localized messages, stored as serialized byte arrays, with their recipients */
	protected LocalizationObject<byte[], InternetAddress> serializedMimeMessages = new LocalizationObject<byte[], InternetAddress>();

	protected Set<String> getSupportedLanguages() {
		return this.serializedMimeMessages.getLanguages();
	}

	protected boolean isRecipients() {
		return this.serializedMimeMessages.isOwners();
	}

	/**
	 * Files the address under the user's own language, so that user later gets the message stored
	 * for that language.
	 */
	protected void addInternetAdress(IUser user, InternetAddress adress) {
		this.serializedMimeMessages.addOwners(user.getLanguage(), adress);
	}
	
	/**
	 * Used for addresses that have no user; they fall back to the connector's current language.
	 */
	protected void addInternetAdress(InternetAddress adress) {
		this.serializedMimeMessages.addOwners(this.getLanguage(), adress);
	}
	
	/**
	 * A null mailing list adds nothing and throws nothing. Users whose email is empty are skipped
	 * silently, while a non-empty malformed email sets the error flag. Addresses added before the
	 * throw stay in the store.
	 */
	protected void extractMailFromMailingList(IContext context, MailingList mailingList, ITask task) throws UnsupportedEncodingException, AddressException {
		boolean invalidAddress = false;
		if (mailingList != null) {
			for (IUser user : mailingList.getAllUsers()) {
				String email = user.getEmail();
				if (StringUtils.isNotEmpty(email)) {
					if (ValidatorHelper.validate(email, "email")) {
						addInternetAdress(user, new InternetAddress(email, user.getFullName()));
					}
					else {
						invalidAddress = true;
					}
				}
			}
			for (String email : mailingList.getEmails()) {
				if (ValidatorHelper.validate(email, "email")) {
					// A plain email uses itself as the display name and has no user language, so
					// it goes under the connector language.
					addInternetAdress(new InternetAddress(email, email));
				}
				else {
					invalidAddress = true;
				}
			}
			if (invalidAddress) {
				throw new AddressException(getStaticString("treatment.mail.sendMail.errors.invalidRecipient",
						new String[] { task.getName() }));
			}
		}
	}
	
	protected void extractMailFromProperty(IContext context, List<Object> properties, IWorkflowInstance workflowInstance, ITask task) throws UnsupportedEncodingException, AddressException {
		// Extract the emails of the users, groups and address properties
		boolean invalidAddress = false;
		// A set, so a user reached through several properties or groups is added once, as far as
		// IUser equality allows.
		Set<IUser> users = new HashSet<IUser>();
		for (Object object : properties) {
			IProperty property = (IProperty) object;
			// Element type 2 is read as a user or a list of users, and 3 as a group or a list of
			// groups, matching the casts below.
			if (property.getElementType() == 2) {
				if (property.isCollection()) {
					List<IUser> collectionUsers = (List<IUser>) workflowInstance.getValue(property.getName());
					if (collectionUsers != null) {
						users.addAll(collectionUsers);
					}
				}
				else {
					// The single value is read twice, once for the null check and once for the
					// add.
					if (workflowInstance.getValue(property.getName()) != null) {
						users.add((IUser) workflowInstance.getValue(property.getName()));
					}
				}
			}
			else if (property.getElementType() == 3) {
				if (property.isCollection()) {
					List<IGroup> groups = (List<IGroup>) workflowInstance.getValue(property.getName());
					if (groups != null) {
						for (IGroup group : groups) {
							users.addAll(group.getAllMembers());
						}
					}
				}
				else {
					IGroup group = (IGroup) workflowInstance.getValue(property.getName());
					if (group != null) {
						users.addAll(group.getAllMembers());
					}
				}
			}
			else if (property.getType() == 3) {
				for (InternetAddress address : MailHelper.getInternetAddresses(workflowInstance.getValue(property.getName()))) {
					if (ValidatorHelper.validate(address.toString(), "email")) {
						addInternetAdress(address);
					}
					else {
						invalidAddress = true;
					}
				}
			}
		}
		// As with mailing lists, an empty email is skipped and only a malformed one is an error.
		for (IUser user : users) {
			if (StringUtils.isNotEmpty(user.getEmail())) {
				if (ValidatorHelper.validate(user.getEmail(), "email")) {
					addInternetAdress(user, new InternetAddress(user.getEmail(), user.getFullName()));
				}
				else {
					invalidAddress = true;
				}
			}
		}
		// Thrown only after every property has been processed, so all valid addresses are already
		// stored.
		if (invalidAddress) {
			throw new AddressException(getStaticString("treatment.mail.sendMail.errors.invalidRecipient",
					new String[] { task.getName() }));
		}
	}

	/**
	 * Serializes a message into a byte array
	 * 
	 * @param message The message to serialize
	 * @return The serialized message
	 */
	protected byte[] serializeMessage(MimeMessage message) {
		// Any failure is wrapped in SDKException, so callers need no checked-exception handling.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			message.writeTo(baos);
			return baos.toByteArray();
		}
		catch (Exception e) {
			throw new SDKException(e);
		}
	}

	/**
	 * Extracts a message from a serialized (byte array) message
	 * 
	 * @param session The mail session
	 * @param bytes The serialized message
	 * @return The deserialized message
	 */
	protected MimeMessage deserializeMessage(Session session, byte[] bytes) {
		try {
			// Each call parses the bytes anew, so the caller gets a fresh message and edits to it
			// leave the stored bytes unchanged.
			return new MimeMessage(session, new ByteArrayInputStream(bytes));
		}
		catch (Exception e) {
			throw new SDKException(e);
		}
	}

	protected MimeMessage getLocalizedMimeMessage(String language, Session session) throws MessagingException {
		byte[] serialized = this.serializedMimeMessages.getLocalizedObject(language);
		// Null means no message has been stored for this language.
		if (serialized != null) {
			MimeMessage message = deserializeMessage(session, serialized);
			return message;
		}
		else {
			return null;
		}
	}

	protected void setLocalizedMimeMessage(String language, MimeMessage mimeMessage) {
		// Stores a byte snapshot, so later changes to mimeMessage have no effect unless this
		// method is called again.
		this.serializedMimeMessages.setLocalizedObject(language, serializeMessage(mimeMessage));
	}


}
