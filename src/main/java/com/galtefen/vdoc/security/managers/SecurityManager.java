package com.galtefen.vdoc.security.managers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.security.domain.Permission;

import java.util.Collection;

import javax.ejb.Local;

@Local
public interface SecurityManager {

	QueryResult<Permission> getGenericPermissionsBySubject(String subjectUri);

	QueryResult<Permission> getPermissionsByType(User user, String type, boolean recurseChildren, int permissionLevel,
			Collection<Integer> flags);

	void deleteAuthenticationKeys(User user);
}
