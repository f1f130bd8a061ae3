package gov.va.med.pcmm.persistence.dao.assignment;

import gov.va.med.pcmm.model.staffAssignment.StaffAssignment;
import gov.va.med.pcmm.persistence.criteria.DateCriteria;
import gov.va.med.pcmm.persistence.criteria.LookupCriteria;
import gov.va.med.pcmm.persistence.dao.GenericDAO;

import java.util.List;

/**
 * Unlike the patient assignment search, the results are neither ordered nor paged.
 */
public interface StaffAssignmentDAO extends GenericDAO<StaffAssignment> {

	/** Staff assignments on teams of the three-digit station; a null criterion applies no restriction. */
	List<StaffAssignment> findByCriteria(String sta3n, LookupCriteria teamRoles, LookupCriteria careTypes,
			DateCriteria dates, Long teamId, Long staffId);
}
