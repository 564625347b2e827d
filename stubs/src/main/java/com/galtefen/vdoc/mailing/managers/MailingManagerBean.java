// Stand-in for the platform's mailing manager: answers from the subscriptions it holds (none are made yet).
package com.galtefen.vdoc.mailing.managers;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.mailing.domain.MailingList;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Stateless;

@Stateless
public class MailingManagerBean implements MailingManagerLocal {

	private final Map<String, Set<User>> subscribers = new ConcurrentHashMap<String, Set<User>>();

	public boolean isMailingListSubscriber(MailingList mailingList, User user) {
		Set<User> users = subscribers.get(mailingList.getName());
		return users != null && users.contains(user);
	}
}
