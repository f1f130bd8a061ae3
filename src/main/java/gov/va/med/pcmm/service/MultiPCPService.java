/*
 * Creates and changes MultiPCP requests, each moving a patient's care from a source institution to
 * a destination and carrying approvals by station. New requests start pending, and any later
 * change requires the pending state; a withdrawal cancels the request, and decisions move it to
 * denied or approved once they settle it. Statuses and their reasons come from the status DAO,
 * entities by id through the other DAOs, and each added approval may alert coordinators through
 * AlertService.
 */
package gov.va.med.pcmm.service;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.pcmm.model.alert.template.AlertTemplate.AlertTemplateType;
import gov.va.med.pcmm.model.lookup.MultiPCPStatus;
import gov.va.med.pcmm.model.lookup.MultiPCPStatus.MultiPCPStatusType;
import gov.va.med.pcmm.model.lookup.MultiPCPStatusReason;
import gov.va.med.pcmm.model.lookup.sds.Institution;
import gov.va.med.pcmm.model.multiPCP.MultiPCP;
import gov.va.med.pcmm.model.multiPCP.MultiPCPApproval;
import gov.va.med.pcmm.model.multiPCP.MultiPCPApprovalStatusType;
import gov.va.med.pcmm.model.multiPCP.MultiPCPClinicalApprover;
import gov.va.med.pcmm.persistence.dao.InstitutionDAO;
import gov.va.med.pcmm.persistence.dao.multiPCP.MultiPCPDAO;
import gov.va.med.pcmm.persistence.dao.multiPCP.MultiPCPStatusDAO;
import gov.va.med.pcmm.persistence.dao.patient.PatientDAO;
import gov.va.med.pcmm.persistence.dao.team.TeamDAO;
import gov.va.med.pcmm.service.validation.ServiceValidationException;
import gov.va.med.pcmm.service.validation.ValidationResult;

import java.time.ZonedDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MultiPCPService {
	@Autowired private MultiPCPDAO multiPCPDAO;
	@Autowired private MultiPCPStatusDAO multiPCPStatusDAO;
	@Autowired private PatientDAO patientDAO;
	@Autowired private InstitutionDAO institutionDAO;
	@Autowired private TeamDAO teamDAO;
	@Autowired private AlertService alertService;

	/**
	 * Without an id, creates a pending request from the current station to stationId, with an
	 * undecided approval of that station. With an id, changes a pending request: withdraws it, or
	 * records the current station's decision (any denial denies the request, all approvals approve
	 * it), or adds stationId's approval and updates the reason, comment and team given. New
	 * approvals alert the station's coordinators unless suppressed.
	 */
	@Transactional
	public MultiPCP saveOrUpdateMultiPCP(Long multiPCPId, Long patientId, Long currentStationId, Long stationId,
			MultiPCPStatusReason.MultiPCPStatusReasonType reasonType, String comment, Long teamId,
			MultiPCPClinicalApprover clinicalApprover, MultiPCPApprovalStatusType approvalStatusType,
			String approvalComments, Boolean withdrawDecision, String withdrawReason, String withdrawComment,
			CISSUser user, boolean suppressAlerts) throws ServiceValidationException {
		MultiPCP multiPCP;
		if (multiPCPId == null) {
			MultiPCPStatus pending = multiPCPStatusDAO.findByLookup(MultiPCPStatusType.PENDING);
			// The reason must be one listed under the pending status; an unknown code resolves to
			// null and fails validation like a missing one.
			MultiPCPStatusReason reason = reasonType == null ? null : reason(pending, reasonType.getCode());
			ValidationResult result = new ValidationResult();
			if (stationId == null) result.addMessage("Destination station is required.");
			if (reason == null) result.addMessage("Reason is required.");
			// Both messages are collected before throwing, so the caller sees every missing field
			// at once.
			if (!result.isValid()) throw new ServiceValidationException(result);
			multiPCP = new MultiPCP();
			multiPCP.setPatient(patientDAO.findRequiredByPrimaryKey(patientId));
			multiPCP.setSourceInstitution(institutionDAO.findRequiredByPrimaryKey(currentStationId));
			multiPCP.setDestinationInstitution(institutionDAO.findRequiredByPrimaryKey(stationId));
			multiPCP.setStatus(pending);
			multiPCP.setStatusReason(reason);
			multiPCP.setComment(comment);
			multiPCP.setTeam(teamId == null ? null : teamDAO.findRequiredByPrimaryKey(teamId));
			multiPCP.setRequestedBy(user.getName());
			multiPCP.setRequestDate(ZonedDateTime.now());
			// Saved before the destination's approval is added; that approval alerts the
			// destination unless suppressed.
			multiPCPDAO.save(multiPCP);
			addApproval(multiPCP, multiPCP.getDestinationInstitution(), suppressAlerts);
			return multiPCP;
		}
		multiPCP = multiPCPDAO.findRequiredByPrimaryKey(multiPCPId);
		// Any non-pending status rejects the change, so approved, denied and canceled requests
		// cannot be edited.
		if (multiPCP.getStatus().getLookupType() != MultiPCPStatusType.PENDING) {
			throw invalid("Only a pending MultiPACT request can be changed.");
		}
		// The branches are exclusive and checked in order: a withdrawal wins over a decision, and
		// a decision over field updates.
		if (Boolean.TRUE.equals(withdrawDecision)) {
			MultiPCPStatus canceled = multiPCPStatusDAO.findByLookup(MultiPCPStatusType.CANCELED);
			// The withdraw reason must belong to the canceled status; the comment is replaced even
			// when null.
			MultiPCPStatusReason reason = reason(canceled, withdrawReason);
			if (reason == null) throw invalid("A withdraw reason is required.");
			multiPCP.setStatus(canceled);
			multiPCP.setStatusReason(reason);
			multiPCP.setComment(withdrawComment);
		} else if (approvalStatusType != null) {
			Institution current = institutionDAO.findRequiredByPrimaryKey(currentStationId);
			MultiPCPApproval approval = multiPCP.getApprovalForStation(current);
			if (approval == null) {
				// A deciding station without an approval gets one added with alerts suppressed, so
				// it is not alerted about its own decision.
				approval = addApproval(multiPCP, current, true);
			}
			// Any type other than APPROVED records a denial.
			approval.setApproved(approvalStatusType == MultiPCPApprovalStatusType.APPROVED);
			approval.setComments(approvalComments);
			approval.setClinicalApprover(clinicalApprover);
			approval.setDecidedBy(user.getName());
			approval.setDecisionDate(ZonedDateTime.now());
			// Undecided approvals hold null, so they block allApproved without counting as denied.
			boolean allApproved = true;
			boolean anyDenied = false;
			for (MultiPCPApproval a : multiPCP.getMultiPCPApprovals()) {
				allApproved &= Boolean.TRUE.equals(a.isApproved());
				anyDenied |= Boolean.FALSE.equals(a.isApproved());
			}
			// Example: approvals true and null stay pending; true and false become denied; true
			// and true become approved.
			if (anyDenied || allApproved) {
				multiPCP.setStatus(multiPCPStatusDAO.findByLookup(anyDenied ? MultiPCPStatusType.DENIED : MultiPCPStatusType.APPROVED));
			}
		} else {
			// A station that already has an approval is skipped, avoiding a duplicate approval and
			// a repeated alert.
			if (stationId != null) {
				Institution station = institutionDAO.findRequiredByPrimaryKey(stationId);
				if (multiPCP.getApprovalForStation(station) == null) {
					addApproval(multiPCP, station, suppressAlerts);
				}
			}
			// The reason is looked up under the current status, which is pending here, and an
			// unknown code sets it to null without error.
			if (reasonType != null) multiPCP.setStatusReason(reason(multiPCP.getStatus(), reasonType.getCode()));
			// Null leaves these fields unchanged here, unlike creation, where a null comment or
			// team is stored as given.
			if (comment != null) multiPCP.setComment(comment);
			if (teamId != null) multiPCP.setTeam(teamDAO.findRequiredByPrimaryKey(teamId));
		}
		return multiPCP;
	}

	/**
	 * Attaches a new approval for the station to the request and, unless suppressed, alerts that
	 * institution's coordinator roles about the patient and request.
	 */
	private MultiPCPApproval addApproval(MultiPCP multiPCP, Institution station, boolean suppressAlerts) {
		MultiPCPApproval approval = new MultiPCPApproval(multiPCP, station, null);
		multiPCP.getMultiPCPApprovals().add(approval);
		if (!suppressAlerts) {
			// AlertService uses only the template type, institution, patient and request ids, so
			// the other arguments are null.
			alertService.createAlerts(AlertTemplateType.MULTIPCP_REQUEST_ACTION_NEEDED, station.getId(), null, null,
					multiPCP.getPatient().getId(), multiPCP.getId(), false, null, null, null, null);
		}
		return approval;
	}

	/** The status's reason with that code, or null. */
	private static MultiPCPStatusReason reason(MultiPCPStatus status, String code) {
		// Linear scan of the status's reasons; a null or unknown code matches none and yields
		// null.
		for (MultiPCPStatusReason reason : status.getReasons()) {
			if (reason.getCode().equals(code)) {
				return reason;
			}
		}
		return null;
	}

	/**
	 * Wraps one message as a validation exception for the caller to throw.
	 */
	private static ServiceValidationException invalid(String message) {
		ValidationResult result = new ValidationResult();
		result.addMessage(message);
		return new ServiceValidationException(result);
	}
}
