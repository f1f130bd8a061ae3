/*
 * Builds a staff assignment query from optional criteria, adding each given one as an and-clause
 * with its named parameter, and returns every match unpaged and unordered.
 */
package gov.va.med.pcmm.persistence.impl.assignment;

import gov.va.med.pcmm.model.staffAssignment.StaffAssignment;
import gov.va.med.pcmm.persistence.criteria.DateCriteria;
import gov.va.med.pcmm.persistence.criteria.LookupCriteria;
import gov.va.med.pcmm.persistence.dao.assignment.StaffAssignmentDAO;
import gov.va.med.pcmm.persistence.impl.GenericHibernateSortedDAOImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class StaffAssignmentDAOImpl extends GenericHibernateSortedDAOImpl<StaffAssignment> implements StaffAssignmentDAO {

	@Override
	public List<StaffAssignment> findByCriteria(String sta3n, LookupCriteria teamRoles, LookupCriteria careTypes,
			DateCriteria dates, Long teamId, Long staffId) {
		// The 1 = 1 gives optional clauses a where to follow; with no criteria every staff
		// assignment is returned.
		StringBuilder jpql = new StringBuilder("from StaffAssignment sa where 1 = 1");
		Map<String, Object> params = new HashMap<>();
		and(jpql, params, "substring(sa.team.institution.stationNumber, 1, 3) = :sta3n", "sta3n", sta3n);
		and(jpql, params, "sa.teamRole", teamRoles);
		and(jpql, params, "sa.team.careType", careTypes);
		// Keeps assignments started on or before the as-of time and not yet ended; one ending
		// exactly then is excluded.
		and(jpql, params, "sa", dates);
		and(jpql, params, "sa.team.id = :teamId", "teamId", teamId);
		and(jpql, params, "sa.staff.id = :staffId", "staffId", staffId);
		TypedQuery<StaffAssignment> query = em.createQuery(jpql.toString(), StaffAssignment.class);
		params.forEach(query::setParameter);
		return query.getResultList();
	}
}
