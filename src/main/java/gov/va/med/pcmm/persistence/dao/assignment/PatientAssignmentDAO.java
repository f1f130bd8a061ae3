package gov.va.med.pcmm.persistence.dao.assignment;

import gov.va.med.pcmm.model.patientAssignment.PatientAssignment;
import gov.va.med.pcmm.persistence.criteria.DateCriteria;
import gov.va.med.pcmm.persistence.criteria.LookupCriteria;
import gov.va.med.pcmm.persistence.dao.GenericDAO;

import java.util.List;

/**
 * firstResult and maxResults page the sorted rows; a null ascending sorts ascending, the same as
 * true.
 */
public interface PatientAssignmentDAO extends GenericDAO<PatientAssignment> {

	/**
	 * Patient assignments by start date (ascending unless ascending is false); a null criterion
	 * applies no restriction.
	 */
	List<PatientAssignment> findAssignmentsForCriteria(DateCriteria dates, Long teamId, Long institutionId,
			Long patientId, String sta3n, LookupCriteria careTypes, Integer firstResult, Integer maxResults,
			LookupCriteria statuses, Boolean ascending);
}
