/*
 * Spring repository giving staff entities only the inherited lookup-by-id and save operations.
 */
package gov.va.med.pcmm.persistence.impl;

import gov.va.med.pcmm.model.Staff;
import gov.va.med.pcmm.persistence.dao.StaffDAO;

import org.springframework.stereotype.Repository;

@Repository
public class StaffDAOImpl extends GenericHibernateSortedDAOImpl<Staff> implements StaffDAO {
}
