/*
 * Local EJB view of the mailing lists: finds one by a plain or storage key, lists those of a
 * context, and tests whether a user subscribes to a list.
 */
package com.galtefen.vdoc.mailing.managers;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.mailing.domain.MailingList;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import javax.ejb.Local;

@Local
public interface MailingManagerLocal {

	boolean isMailingListSubscriber(MailingList mailingList, User user);

	MailingList getMailingList(Object key);

	MailingList getMailingList(IStorageKey key);

	java.util.Collection<MailingList> getMailingLists(com.galtefen.vdoc.sdk.interfaces.IContext context);
}
