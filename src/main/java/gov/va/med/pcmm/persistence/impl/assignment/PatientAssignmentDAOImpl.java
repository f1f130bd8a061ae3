/*
 * Builds a patient assignment query from optional criteria, each added as an and-clause only when
 * given, then binds the collected parameters and applies paging.
 */
package gov.va.med.pcmm.persistence.impl.assignment;

import gov.va.med.pcmm.model.patientAssignment.PatientAssignment;
import gov.va.med.pcmm.persistence.criteria.DateCriteria;
import gov.va.med.pcmm.persistence.criteria.LookupCriteria;
import gov.va.med.pcmm.persistence.dao.assignment.PatientAssignmentDAO;
import gov.va.med.pcmm.persistence.impl.GenericHibernateSortedDAOImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class PatientAssignmentDAOImpl extends GenericHibernateSortedDAOImpl<PatientAssignment> implements PatientAssignmentDAO {

	@Override
	public List<PatientAssignment> findAssignmentsForCriteria(DateCriteria dates, Long teamId, Long institutionId,
			Long patientId, String sta3n, LookupCriteria careTypes, Integer firstResult, Integer maxResults,
			LookupCriteria statuses, Boolean ascending) {
		// The always-true 1 = 1 lets every optional clause begin with and, so any subset of
		// criteria yields valid JPQL.
		StringBuilder jpql = new StringBuilder("from PatientAssignment pa where 1 = 1");
		Map<String, Object> params = new HashMap<>();
		and(jpql, params, "pa", dates);
		and(jpql, params, "pa.team.id = :teamId", "teamId", teamId);
		and(jpql, params, "pa.team.institution.id = :institutionId", "institutionId", institutionId);
		and(jpql, params, "pa.patient.id = :patientId", "patientId", patientId);
		// Compares the first three characters of the team's institution station number, so a
		// longer number such as 123AB matches sta3n 123.
		and(jpql, params, "substring(pa.team.institution.stationNumber, 1, 3) = :sta3n", "sta3n", sta3n);
		and(jpql, params, "pa.team.careType", careTypes);
		and(jpql, params, "pa.status", statuses);
		// A null ascending sorts ascending; only an explicit false sorts descending.
		jpql.append(" order by pa.startDate ").append(Boolean.FALSE.equals(ascending) ? "desc" : "asc");
		TypedQuery<PatientAssignment> query = em.createQuery(jpql.toString(), PatientAssignment.class);
		// Binding happens after the string is complete, and each name matches one that and()
		// appended.
		params.forEach(query::setParameter);
		if (firstResult != null) query.setFirstResult(firstResult);
		if (maxResults != null) query.setMaxResults(maxResults);
		return query.getResultList();
	}
}
