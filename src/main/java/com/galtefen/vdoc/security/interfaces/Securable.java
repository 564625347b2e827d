package com.galtefen.vdoc.security.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

/**
 * An object placed in the security tree: its path from the root, its parent, and the security id whose rows of the
 * security table grant access to it.
 */
public interface Securable extends IProtocolSupport {

	Long getSecurityId();

	void setSecurityId(Long securityId);

	String getSecurityPath();

	void setSecurityPath(String securityPath);

	/**
	 * @return the part of the path naming the object below its parent
	 */
	String getSecuritySegment();

	Securable getSecurityParent();

	/**
	 * @return the parent before the change not yet saved, the parent otherwise
	 */
	Securable getOldSecurityParent();

	void saveSecurityInfos();
}
