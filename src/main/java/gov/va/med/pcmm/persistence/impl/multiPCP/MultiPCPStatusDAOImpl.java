/*
 * Finds the single MultiPCP status whose code equals the lookup type's code.
 */
package gov.va.med.pcmm.persistence.impl.multiPCP;

import gov.va.med.pcmm.model.lookup.MultiPCPStatus;
import gov.va.med.pcmm.persistence.dao.multiPCP.MultiPCPStatusDAO;
import gov.va.med.pcmm.persistence.impl.GenericHibernateSortedDAOImpl;

import org.springframework.stereotype.Repository;

@Repository
public class MultiPCPStatusDAOImpl extends GenericHibernateSortedDAOImpl<MultiPCPStatus> implements MultiPCPStatusDAO {

	@Override
	public MultiPCPStatus findByLookup(MultiPCPStatus.MultiPCPStatusType type) {
		// getSingleResult throws when no status or several have that code; a null type throws
		// before querying.
		return em.createQuery("from MultiPCPStatus s where s.code = :code", MultiPCPStatus.class)
				.setParameter("code", type.getCode()).getSingleResult();
	}
}
