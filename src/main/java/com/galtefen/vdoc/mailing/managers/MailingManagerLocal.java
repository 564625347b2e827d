package com.galtefen.vdoc.mailing.managers;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.mailing.domain.MailingList;

import javax.ejb.Local;

@Local
public interface MailingManagerLocal {

	boolean isMailingListSubscriber(MailingList mailingList, User user);
}
