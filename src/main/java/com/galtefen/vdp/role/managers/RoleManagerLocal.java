/*
 * Local EJB look-up of the operator roles a user is a member of.
 */
package com.galtefen.vdp.role.managers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.role.domain.OperatorRole;

import javax.ejb.Local;

@Local
public interface RoleManagerLocal {

	QueryResult<OperatorRole> getOperatorRolesByMember(User user);
}
