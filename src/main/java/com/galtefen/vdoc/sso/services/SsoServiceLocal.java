/*
 * Local EJB view of the single sign-on domains seen from a caller's context, listed or found by
 * name.
 */
package com.galtefen.vdoc.sso.services;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sso.domain.SsoDomain;

import java.util.Collection;

import javax.ejb.Local;

/**
 * The single sign-on domains a user sees.
 */
@Local
public interface SsoServiceLocal {

	public SsoDomain getSsoDomainByName(IContext context, String name);

	public Collection<SsoDomain> getSsoDomains(IContext context);
}
