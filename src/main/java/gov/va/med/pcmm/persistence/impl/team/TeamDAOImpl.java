/*
 * Builds a team query from optional criteria, optionally fetch-joining the care type, and returns
 * teams ordered by id with optional paging. Two boolean flags add fixed clauses rather than
 * parameters.
 */
package gov.va.med.pcmm.persistence.impl.team;

import gov.va.med.pcmm.model.team.Team;
import gov.va.med.pcmm.persistence.criteria.LookupCriteria;
import gov.va.med.pcmm.persistence.dao.team.TeamDAO;
import gov.va.med.pcmm.persistence.impl.GenericHibernateSortedDAOImpl;
import gov.va.med.pcmm.persistence.queryCustomization.QueryCustomization;
import gov.va.med.pcmm.persistence.queryCustomization.fieldTypes.TeamAssociationFieldType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class TeamDAOImpl extends GenericHibernateSortedDAOImpl<Team> implements TeamDAO {

	@Override
	public List<Team> findByCriteria(Long id, Long version, boolean includeValidated, String name, String sta3n,
			boolean syncNeededOnly, LookupCriteria careTypes, Long institutionId, Integer firstResult,
			Integer maxResults, QueryCustomization customization) {
		StringBuilder jpql = new StringBuilder("select t from Team t");
		// The fetch join must precede where, so it is appended first; a null customization fetches
		// nothing extra.
		if (customization != null && customization.includes(TeamAssociationFieldType.CARE_TYPE)) {
			jpql.append(" left join fetch t.careType");
		}
		jpql.append(" where 1 = 1");
		Map<String, Object> params = new HashMap<>();
		and(jpql, params, "t.id = :id", "id", id);
		and(jpql, params, "t.version = :version", "version", version);
		and(jpql, params, "t.name = :name", "name", name);
		and(jpql, params, "substring(t.institution.stationNumber, 1, 3) = :sta3n", "sta3n", sta3n);
		and(jpql, params, "t.careType", careTypes);
		and(jpql, params, "t.institution.id = :institutionId", "institutionId", institutionId);
		// Example: includeValidated false with syncNeededOnly true finds only never-validated
		// teams whose sync flag is set, while true with true finds any flagged team.
		if (!includeValidated) jpql.append(" and t.validationStatus is null");
		if (syncNeededOnly) jpql.append(" and t.syncNeededAfterValidation = true");
		// Ordering by id keeps pages cut by firstResult and maxResults stable across calls.
		TypedQuery<Team> query = em.createQuery(jpql.append(" order by t.id").toString(), Team.class);
		params.forEach(query::setParameter);
		if (firstResult != null) query.setFirstResult(firstResult);
		if (maxResults != null) query.setMaxResults(maxResults);
		return query.getResultList();
	}
}
