// Stand-in for a single sign-on domain: where and how the portal logs its users in to an outside site
package com.galtefen.vdoc.sso.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.interfaces.ISsoDomain;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

public class SsoDomain implements ISsoDomain {

	private Long id;

	private final String name;

	private final String label;

	private final String baseUrl;

	private final String loginUrl;

	private final String method;

	private final Organization organization;

	public SsoDomain(String name, String label, String baseUrl, String loginUrl, String method, Organization organization) {
		this.name = name;
		this.label = label;
		this.baseUrl = baseUrl;
		this.loginUrl = loginUrl;
		this.method = method;
		this.organization = organization;
	}

	public IStorageKey getId() {
		return id == null ? null : new LongStorageKey(id);
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public String getMethod() {
		return method;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void save() {
		VDocManagers.getSsoManager().save(this);
	}
}
