// Stand-in for the platform's role manager: answers from the process roles it holds (none are deployed yet).
package com.galtefen.vdp.role.managers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.role.domain.OperatorRole;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.ejb.Stateless;

@Stateless
public class RoleManagerBean implements RoleManagerLocal {

	private final List<OperatorRole> operatorRoles = new CopyOnWriteArrayList<OperatorRole>();

	public QueryResult<OperatorRole> getOperatorRolesByMember(User user) {
		return new QueryResult<OperatorRole>(operatorRoles.stream().filter(role -> role.getMembers().contains(user))
				.collect(Collectors.toList()));
	}
}
