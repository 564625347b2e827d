/*
 * Local EJB access to the single sign-on domains and their parameters: each is saved and loaded by
 * storage key, and a parameter is also found by its name within one domain.
 */
package com.galtefen.vdoc.sso.managers;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sso.domain.SsoDomain;
import com.galtefen.vdoc.sso.domain.SsoDomainParameter;

import javax.ejb.Local;

/**
 * The single sign-on domains and their parameters.
 */
@Local
public interface SsoManagerLocal {

	public void save(SsoDomain domain);

	public void save(SsoDomainParameter parameter);

	public SsoDomain getSsoDomain(IStorageKey key);

	public SsoDomainParameter getSsoDomainParameter(IStorageKey key);

	public SsoDomainParameter getSsoDomainParameterByName(String name, SsoDomain domain);
}
