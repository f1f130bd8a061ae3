/*
 * Data access for MultiPCP requests, declaring no queries beyond the generic operations.
 */
package gov.va.med.pcmm.persistence.dao.multiPCP;

import gov.va.med.pcmm.model.multiPCP.MultiPCP;
import gov.va.med.pcmm.persistence.dao.GenericDAO;

public interface MultiPCPDAO extends GenericDAO<MultiPCP> {
}
