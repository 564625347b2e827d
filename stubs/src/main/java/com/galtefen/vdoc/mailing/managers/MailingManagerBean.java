// Stand-in for the platform's mailing manager and service: the stored mailing lists; answers from the subscriptions it holds (none are made yet).
package com.galtefen.vdoc.mailing.managers;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.mailing.domain.MailingList;
import com.galtefen.vdoc.mailing.entities.MailingListEntity;
import com.galtefen.vdoc.mailing.services.MailingServiceLocal;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class MailingManagerBean implements MailingManagerLocal, MailingServiceLocal {

	@PersistenceContext(unitName = "VDocPersistence")
	private EntityManager em;

	private final Map<String, Set<User>> subscribers = new ConcurrentHashMap<String, Set<User>>();

	public boolean isMailingListSubscriber(MailingList mailingList, User user) {
		Set<User> users = subscribers.get(mailingList.getName());
		return users != null && users.contains(user);
	}

	public MailingList getMailingList(Object key) {
		return key instanceof IStorageKey ? getMailingList((IStorageKey) key)
				: key == null ? null : getMailingList(new LongStorageKey(Long.valueOf(key.toString())));
	}

	public MailingList getMailingList(IStorageKey key) {
		return (MailingList) BaseDomain.getDomainObject(em.find(MailingListEntity.class, key.toLong()));
	}

	public MailingList getMailingListByName(IContext context, String name, int type) {
		List<MailingListEntity> lists = em.createQuery("SELECT m FROM MailingListEntity m WHERE m.name = :name AND m.listType = :type",
				MailingListEntity.class).setParameter("name", name).setParameter("type", type).getResultList();
		return lists.isEmpty() ? null : (MailingList) BaseDomain.getDomainObject(lists.get(0));
	}

	public Collection<MailingList> getMailingLists(IContext context) {
		List<MailingList> lists = new ArrayList<MailingList>();
		for (MailingListEntity entity : em.createQuery("SELECT m FROM MailingListEntity m", MailingListEntity.class).getResultList()) {
			lists.add((MailingList) BaseDomain.getDomainObject(entity));
		}
		return lists;
	}
}
