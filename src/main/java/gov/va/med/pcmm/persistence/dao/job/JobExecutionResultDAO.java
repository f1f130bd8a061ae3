package gov.va.med.pcmm.persistence.dao.job;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.pcmm.model.jobExecution.JobExecutionResult;
import gov.va.med.pcmm.model.lookup.JobExecutionType;
import gov.va.med.pcmm.persistence.dao.GenericDAO;
import gov.va.med.pcmm.persistence.queryCustomization.QueryCustomization;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

/**
 * startDate and endDate both bound the job's start inclusively. A null customization fetches no
 * association. stationNumbers itself must not be null.
 */
public interface JobExecutionResultDAO extends GenericDAO<JobExecutionResult> {

	/**
	 * Job results newest first. A null initiator, type or date applies no restriction. The results
	 * are those at the given station numbers, where a null element stands for stationless jobs; an
	 * empty set matches nothing.
	 */
	List<JobExecutionResult> findByCriteria(CISSUser initiator, Set<String> stationNumbers, JobExecutionType type,
			ZonedDateTime startDate, ZonedDateTime endDate, QueryCustomization customization);
}
