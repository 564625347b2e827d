/*
 * Runs a JPQL query for resource ids. Each added scope constraint requires the resource's
 * definition id to equal that scope's key. Results are ordered by id, cut to the page given by
 * start and count, and each id is returned as a one-element row. Set the constraints, start and
 * count before calling getResults.
 */
package com.galtefen.vdp.view.request;

import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.view.request.constraints.ScopeConstraint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.TypedQuery;

/**
 * A view request over the resources: their ids ($resource), page by page, within the scopes of its constraints.
 */
public class ResourceRequestGenerator {

	private IUser connectedUser;

	private final List<ScopeConstraint> additionalConstraints = new ArrayList<>();

	private int start;

	private int count;

	public void setConnectedUser(IUser connectedUser) {
		this.connectedUser = connectedUser;
	}

	public void clearAdditionalConstraints() {
		additionalConstraints.clear();
	}

	public void addAdditionalConstraint(ScopeConstraint constraint) {
		additionalConstraints.add(constraint);
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSelectColumnIndex(String column) {
		// Only $resource is selected, at index 0 of each row; any other name gives -1.
		return "$resource".equals(column) ? 0 : -1;
	}

	/**
	 * @return a row (the resource's id) for each resource of the page
	 */
	public Collection<Serializable[]> getResults() {
		// The "1 = 1" lets each constraint begin with "and".
		StringBuilder jpql = new StringBuilder("select r.id from Resource r where 1 = 1");
		for (int i = 0; i < additionalConstraints.size(); i++) {
			// Constraints are ANDed, so two different scopes match nothing; the numbered names
			// scope0, scope1 and so on keep the parameters apart.
			jpql.append(" and r.definition.id = :scope").append(i);
		}
		// Ordering by id keeps the pages consistent between calls.
		TypedQuery<Long> query = TransactionHelper.getEntityManager().createQuery(jpql.append(" order by r.id").toString(), Long.class);
		for (int i = 0; i < additionalConstraints.size(); i++) {
			// Each scope must be a ResourceDefinition, or the cast throws ClassCastException.
			query.setParameter("scope" + i, ((ResourceDefinition) additionalConstraints.get(i).getScope()).getKey());
		}
		List<Serializable[]> rows = new ArrayList<>();
		for (Long id : query.setFirstResult(start).setMaxResults(count).getResultList()) {
			rows.add(new Serializable[] { id });
		}
		return rows;
	}
}
