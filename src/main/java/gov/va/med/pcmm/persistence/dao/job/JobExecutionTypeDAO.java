package gov.va.med.pcmm.persistence.dao.job;

import gov.va.med.pcmm.model.lookup.JobExecutionType;
import gov.va.med.pcmm.persistence.dao.GenericDAO;

import java.util.List;

public interface JobExecutionTypeDAO extends GenericDAO<JobExecutionType> {

	/**
	 * The type with that code, or null when none; the first if several match.
	 */
	JobExecutionType findByCode(String code);

	/** All job types by name, ascending or descending. */
	List<JobExecutionType> findAllSorted(boolean ascending);
}
