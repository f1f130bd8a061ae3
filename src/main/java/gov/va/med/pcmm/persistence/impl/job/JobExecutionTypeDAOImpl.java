/*
 * Looks up job execution types by code and lists them all ordered by name.
 */
package gov.va.med.pcmm.persistence.impl.job;

import gov.va.med.pcmm.model.lookup.JobExecutionType;
import gov.va.med.pcmm.persistence.dao.job.JobExecutionTypeDAO;
import gov.va.med.pcmm.persistence.impl.GenericHibernateSortedDAOImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class JobExecutionTypeDAOImpl extends GenericHibernateSortedDAOImpl<JobExecutionType> implements JobExecutionTypeDAO {

	@Override
	public JobExecutionType findByCode(String code) {
		List<JobExecutionType> found = em.createQuery("from JobExecutionType t where t.code = :code", JobExecutionType.class)
				.setParameter("code", code).getResultList();
		// Returns the first match, or null when the code is absent, instead of throwing.
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public List<JobExecutionType> findAllSorted(boolean ascending) {
		// The direction is spliced in as asc or desc because JPQL cannot bind sort order as a
		// parameter.
		return em.createQuery("from JobExecutionType t order by t.name " + (ascending ? "asc" : "desc"), JobExecutionType.class)
				.getResultList();
	}
}
