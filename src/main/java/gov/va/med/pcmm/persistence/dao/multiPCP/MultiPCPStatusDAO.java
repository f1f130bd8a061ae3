/*
 * Data access for MultiPCP statuses, adding a lookup of one status by its lookup type.
 */
package gov.va.med.pcmm.persistence.dao.multiPCP;

import gov.va.med.pcmm.model.lookup.MultiPCPStatus;
import gov.va.med.pcmm.persistence.dao.GenericDAO;

public interface MultiPCPStatusDAO extends GenericDAO<MultiPCPStatus> {

	MultiPCPStatus findByLookup(MultiPCPStatus.MultiPCPStatusType type);
}
