// Stand-in for the single sign-on manager and service: keeps the saved domains and parameters, numbered as saved
package com.galtefen.vdoc.sso.managers;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sso.domain.SsoDomain;
import com.galtefen.vdoc.sso.domain.SsoDomainParameter;
import com.galtefen.vdoc.sso.services.SsoServiceLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.Singleton;

@Singleton
public class SsoManagerBean implements SsoManagerLocal, SsoServiceLocal {

	private final AtomicLong ids = new AtomicLong();

	private final Map<Long, SsoDomain> domains = new ConcurrentHashMap<Long, SsoDomain>();

	private final Map<Long, SsoDomainParameter> parameters = new ConcurrentHashMap<Long, SsoDomainParameter>();

	public void save(SsoDomain domain) {
		if (domain.getId() == null) {
			domain.setId(ids.incrementAndGet());
		}
		domains.put(domain.getId().toLong(), domain);
	}

	public void save(SsoDomainParameter parameter) {
		if (parameter.getId() == null) {
			parameter.setId(ids.incrementAndGet());
		}
		parameters.put(parameter.getId().toLong(), parameter);
	}

	public SsoDomain getSsoDomain(IStorageKey key) {
		return domains.get(key.toLong());
	}

	public SsoDomainParameter getSsoDomainParameter(IStorageKey key) {
		return parameters.get(key.toLong());
	}

	public SsoDomainParameter getSsoDomainParameterByName(String name, SsoDomain domain) {
		return parameters.values().stream().filter(p -> p.getDomain() == domain && p.getName().equals(name)).findFirst().orElse(null);
	}

	public SsoDomain getSsoDomainByName(IContext context, String name) {
		return domains.values().stream().filter(d -> d.getName().equals(name)).findFirst().orElse(null);
	}

	public Collection<SsoDomain> getSsoDomains(IContext context) {
		return new ArrayList<SsoDomain>(domains.values());
	}
}
