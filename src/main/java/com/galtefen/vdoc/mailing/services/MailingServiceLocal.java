/*
 * Local EJB view that finds a context's mailing list by name and type, or lists the mailing lists
 * of a context.
 */
package com.galtefen.vdoc.mailing.services;

import com.galtefen.vdoc.mailing.domain.MailingList;
import com.galtefen.vdoc.sdk.interfaces.IContext;

import java.util.Collection;

import javax.ejb.Local;

/**
 * The mailing lists a user sees.
 */
@Local
public interface MailingServiceLocal {

	public MailingList getMailingListByName(IContext context, String name, int type);

	public Collection<MailingList> getMailingLists(IContext context);
}
