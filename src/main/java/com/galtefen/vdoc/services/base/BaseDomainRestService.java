package com.galtefen.vdoc.services.base;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdoc.services.ISecurityRestService;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.SecurityContext;

import org.jboss.resteasy.plugins.providers.multipart.InputPart;

/**
 * Base of the REST services of a domain class: the caller's context, the secured look-up of an object, the multipart
 * file name.
 */
public abstract class BaseDomainRestService<T> {

	@Context
	protected HttpHeaders httpHeaders;

	/**
	 * @return the context of the user whose token the request carries, the anonymous context without a valid token
	 */
	protected IContext getSecurityContext(SecurityContext securityContext) {
		String token = httpHeaders.getHeaderString(ISecurityRestService.AUTHENTICATION_HEADER);
		IPortalModule portalModule = Modules.getPortalModule();
		try {
			IUser user = token == null ? null : portalModule.verifyToken(token);
			return user == null ? VDocManagers.getDirectoryManager().getAnonymousContext() : portalModule.getContext(user);
		} finally {
			Modules.releaseModule(portalModule);
		}
	}

	protected IContext getSecurityContext(SecurityContext securityContext, int level) {
		return getSecurityContext(securityContext);
	}

	protected T findSecuredResource(Long id, IContext context) {
		return findSecuredResourceById(id, context);
	}

	protected abstract T findSecuredResourceById(Long id, IContext context);

	/**
	 * @return the file name of the part's Content-Disposition header
	 */
	protected String getMultipartFileName(InputPart inputPart) {
		String disposition = inputPart.getHeaders().getFirst("Content-Disposition");
		if (disposition != null) {
			for (String item : disposition.split(";")) {
				String[] pair = item.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equalsIgnoreCase("filename")) {
					return pair[1].trim().replaceAll("^\"|\"$", "");
				}
			}
		}
		return null;
	}
}
