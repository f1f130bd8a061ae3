/*
 * Finds job execution results newest first, filtered by a set of station numbers and by optional
 * initiator, type and start-date range, fetch-joining the associations the customization names.
 * The station set decides the where clause, and a null element in it adds results that have no
 * reference institution.
 */
package gov.va.med.pcmm.persistence.impl.job;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.pcmm.model.jobExecution.JobExecutionResult;
import gov.va.med.pcmm.model.lookup.JobExecutionType;
import gov.va.med.pcmm.persistence.dao.job.JobExecutionResultDAO;
import gov.va.med.pcmm.persistence.impl.GenericHibernateSortedDAOImpl;
import gov.va.med.pcmm.persistence.queryCustomization.QueryCustomization;
import gov.va.med.pcmm.persistence.queryCustomization.fieldTypes.JobExecutionResultAssociationFieldType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class JobExecutionResultDAOImpl extends GenericHibernateSortedDAOImpl<JobExecutionResult> implements JobExecutionResultDAO {

	@Override
	public List<JobExecutionResult> findByCriteria(CISSUser initiator, Set<String> stationNumbers, JobExecutionType type,
			ZonedDateTime startDate, ZonedDateTime endDate, QueryCustomization customization) {
		// An empty set matches nothing, so no query runs; the set itself must not be null.
		if (stationNumbers.isEmpty()) {
			return new ArrayList<>();
		}
		QueryCustomization fetch = customization == null ? new QueryCustomization() : customization;
		// The reference institution is always left-joined as ri because the station clause uses
		// it; fetch is added only when requested.
		StringBuilder jpql = new StringBuilder("select r from JobExecutionResult r left join ")
				.append(fetch.includes(JobExecutionResultAssociationFieldType.REFERENCE_INSTITUTION) ? "fetch " : "")
				.append("r.referenceInstitution ri");
		if (fetch.includes(JobExecutionResultAssociationFieldType.INITIATOR)) jpql.append(" left join fetch r.initiator");
		if (fetch.includes(JobExecutionResultAssociationFieldType.TYPE)) jpql.append(" left join fetch r.jobExecutionType");
		Map<String, Object> params = new HashMap<>();
		// Works on a copy so removing null leaves the caller's set intact; remove reports whether
		// null was present.
		Set<String> stations = new HashSet<>(stationNumbers);
		boolean stationless = stations.remove(null);
		// Example: {null} gives only stationless results, {null, 101} adds station 101, and {101}
		// excludes stationless ones.
		if (stations.isEmpty()) {
			jpql.append(" where ri is null");
		} else {
			jpql.append(stationless ? " where (ri is null or ri.stationNumber in :stations)" : " where ri.stationNumber in :stations");
			params.put("stations", stations);
		}
		and(jpql, params, "r.initiator = :initiator", "initiator", initiator);
		and(jpql, params, "r.jobExecutionType = :type", "type", type);
		and(jpql, params, "r.startDate >= :startDate", "startDate", startDate);
		and(jpql, params, "r.startDate <= :endDate", "endDate", endDate);
		TypedQuery<JobExecutionResult> query = em.createQuery(jpql.append(" order by r.startDate desc").toString(), JobExecutionResult.class);
		params.forEach(query::setParameter);
		return query.getResultList();
	}
}
