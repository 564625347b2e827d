/*
 * Exposes the directory organization that a scope is bound to.
 */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.directory.domain.Organization;

public interface IDirectoryOrganizationScope {

	Organization getOrganization();
}
