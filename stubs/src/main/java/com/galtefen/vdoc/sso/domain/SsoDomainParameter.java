// Stand-in for a parameter of a single sign-on domain
package com.galtefen.vdoc.sso.domain;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.LongStorageKey;
import com.galtefen.vdoc.sdk.interfaces.ISsoDomainParameter;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

public class SsoDomainParameter implements ISsoDomainParameter {

	private Long id;

	private final String name;

	private final boolean allowOverride;

	private final SsoDomain domain;

	public SsoDomainParameter(String name, String label, String description, String defaultValue, boolean allowOverride, SsoDomain domain) {
		this.name = name;
		this.allowOverride = allowOverride;
		this.domain = domain;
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

	public boolean isAllowOverride() {
		return allowOverride;
	}

	public SsoDomain getDomain() {
		return domain;
	}

	public void save() {
		VDocManagers.getSsoManager().save(this);
	}
}
