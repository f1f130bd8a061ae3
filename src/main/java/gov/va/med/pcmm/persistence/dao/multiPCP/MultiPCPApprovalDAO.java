/*
 * Data access for MultiPCP approvals, declaring no queries beyond the generic operations.
 */
package gov.va.med.pcmm.persistence.dao.multiPCP;

import gov.va.med.pcmm.model.multiPCP.MultiPCPApproval;
import gov.va.med.pcmm.persistence.dao.GenericDAO;

public interface MultiPCPApprovalDAO extends GenericDAO<MultiPCPApproval> {
}
