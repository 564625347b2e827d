// Stand-in for a single sign-on domain of the whole platform
package com.galtefen.vdoc.sso.domain;

import com.galtefen.vdoc.directory.domain.Organization;

public class GlobalSsoDomain extends SsoDomain {

	public GlobalSsoDomain(String name, String label, String description, String baseUrl, String loginUrl, String method,
			String logoutUrl, Organization organization) {
		super(name, label, baseUrl, loginUrl, method, organization);
	}
}
