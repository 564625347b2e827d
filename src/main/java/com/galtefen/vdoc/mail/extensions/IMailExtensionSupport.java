package com.galtefen.vdoc.mail.extensions;

/**
 * An extension of a mail form, made with the mail's data; its events (onFillLanguageMail, onFillRecipients,
 * beforeSendMail, afterSendMail) are fired by name.
 */
public interface IMailExtensionSupport {
}
