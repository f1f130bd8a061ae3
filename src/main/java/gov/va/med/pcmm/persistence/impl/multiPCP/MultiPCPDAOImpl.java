/*
 * Spring repository for MultiPCP requests with only the inherited id lookups and persist.
 */
package gov.va.med.pcmm.persistence.impl.multiPCP;

import gov.va.med.pcmm.model.multiPCP.MultiPCP;
import gov.va.med.pcmm.persistence.dao.multiPCP.MultiPCPDAO;
import gov.va.med.pcmm.persistence.impl.GenericHibernateSortedDAOImpl;

import org.springframework.stereotype.Repository;

@Repository
public class MultiPCPDAOImpl extends GenericHibernateSortedDAOImpl<MultiPCP> implements MultiPCPDAO {
}
