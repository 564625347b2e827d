package com.galtefen.vdoc.security.managers;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.security.interfaces.Securable;
import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

/**
 * The security tables: one per secured type, a row per security id and permission granted through it.
 */
public interface SecurityTableManager {

	void createSecurityTable(ITableCreation tableObject);

	void applyScopePermission(Permission permission);

	void updateScopePermission(Permission permission);

	void deleteScopePermission(Permission permission);

	void applyNewSecurityPath(Securable securable);

	boolean checkPermission(IContext context, Securable securable);

	void activateResourceDefinitionStorageSecurityPath(ResourceDefinition resourceDefinition);
}
