package gov.va.med.pcmm.persistence.dao.team;

import gov.va.med.pcmm.model.team.Team;
import gov.va.med.pcmm.persistence.criteria.LookupCriteria;
import gov.va.med.pcmm.persistence.dao.GenericDAO;
import gov.va.med.pcmm.persistence.queryCustomization.QueryCustomization;

import java.util.List;

/**
 * The two boolean flags always apply. Results come ordered by id, and firstResult and maxResults
 * page them when given.
 */
public interface TeamDAO extends GenericDAO<Team> {

	/**
	 * Teams by id; a null criterion applies no restriction. Without includeValidated only teams
	 * never validated are found; with syncNeededOnly only those needing a sync after validation.
	 */
	List<Team> findByCriteria(Long id, Long version, boolean includeValidated, String name, String sta3n,
			boolean syncNeededOnly, LookupCriteria careTypes, Long institutionId, Integer firstResult,
			Integer maxResults, QueryCustomization customization);
}
