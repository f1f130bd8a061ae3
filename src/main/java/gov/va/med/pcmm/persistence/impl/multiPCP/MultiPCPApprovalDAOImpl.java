/*
 * Spring repository for MultiPCP approvals offering only the inherited id lookups and persist.
 */
package gov.va.med.pcmm.persistence.impl.multiPCP;

import gov.va.med.pcmm.model.multiPCP.MultiPCPApproval;
import gov.va.med.pcmm.persistence.dao.multiPCP.MultiPCPApprovalDAO;
import gov.va.med.pcmm.persistence.impl.GenericHibernateSortedDAOImpl;

import org.springframework.stereotype.Repository;

@Repository
public class MultiPCPApprovalDAOImpl extends GenericHibernateSortedDAOImpl<MultiPCPApproval> implements MultiPCPApprovalDAO {
}
