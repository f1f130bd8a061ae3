/*
 * One approving station's decision on a MultiPACT request, stored as a child of MultiPCP. The
 * public constructor sets the request, the station and the patient assignment, and none of these
 * has a setter. The decision fields (approved, comments, clinical approver, decided-by and
 * decision date) are filled in later through setters.
 */
package gov.va.med.pcmm.model.multiPCP;

import gov.va.med.pcmm.model.lookup.sds.Institution;
import gov.va.med.pcmm.model.patientAssignment.PatientAssignment;

import java.time.ZonedDateTime;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One station's decision on a MultiPACT request; approved is null while undecided.
 */
@Entity
public class MultiPCPApproval {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Ignored in JSON so that writing a request, then its approvals, does not write the request
	 * again without end.
	 */
	@JsonIgnore
	@ManyToOne
	private MultiPCP multiPCP;

	@ManyToOne
	private Institution approvingStation;

	@ManyToOne
	private PatientAssignment patientAssignment;

	private Boolean approved;

	private String comments;

	/**
	 * The approver's type, id and name are stored as columns of this table; Hibernate loads the
	 * field as null when all three columns are null.
	 */
	@Embedded
	private MultiPCPClinicalApprover clinicalApprover;

	private String decidedBy;

	private ZonedDateTime decisionDate;

	/**
	 * No-argument constructor required by JPA for loading rows.
	 */
	protected MultiPCPApproval() {
	}

	public MultiPCPApproval(MultiPCP multiPCP, Institution approvingStation, PatientAssignment patientAssignment) {
		this.multiPCP = multiPCP;
		this.approvingStation = approvingStation;
		this.patientAssignment = patientAssignment;
	}

	public Long getId() {
		return id;
	}

	public MultiPCP getMultiPCP() {
		return multiPCP;
	}

	public Institution getApprovingStation() {
		return approvingStation;
	}

	public PatientAssignment getPatientAssignment() {
		return patientAssignment;
	}

	/**
	 * Jackson accepts the is prefix only for a primitive boolean, so without this annotation the
	 * boxed getter would not be written as the approved property.
	 */
	@JsonProperty("approved")
	public Boolean isApproved() {
		return approved;
	}

	public void setApproved(Boolean approved) {
		this.approved = approved;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public MultiPCPClinicalApprover getClinicalApprover() {
		return clinicalApprover;
	}

	public void setClinicalApprover(MultiPCPClinicalApprover clinicalApprover) {
		this.clinicalApprover = clinicalApprover;
	}

	public String getDecidedBy() {
		return decidedBy;
	}

	public void setDecidedBy(String decidedBy) {
		this.decidedBy = decidedBy;
	}

	public ZonedDateTime getDecisionDate() {
		return decisionDate;
	}

	public void setDecisionDate(ZonedDateTime decisionDate) {
		this.decisionDate = decisionDate;
	}
}
