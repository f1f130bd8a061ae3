/*
 * Persisted MultiPACT request that owns its per-station approvals. The approval list is the
 * inverse side of MultiPCPApproval.multiPCP, is loaded in id order, and receives every JPA
 * operation done on the request through the cascade. Adding an approval to the list and then
 * saving the request therefore saves the approval too. getApprovalForStation scans that list to
 * find one station's decision.
 */
package gov.va.med.pcmm.model.multiPCP;

import gov.va.med.pcmm.model.lookup.MultiPCPStatus;
import gov.va.med.pcmm.model.lookup.MultiPCPStatusReason;
import gov.va.med.pcmm.model.lookup.sds.Institution;
import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.team.Team;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

/**
 * A MultiPACT request: a patient's primary care at the source station shared with the destination
 * station, decided by each approving station.
 */
@Entity
public class MultiPCP {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Patient patient;

	@ManyToOne
	private Institution sourceInstitution;

	@ManyToOne
	private Institution destinationInstitution;

	@ManyToOne
	private Team team;

	@ManyToOne
	private MultiPCPStatus status;

	@ManyToOne
	private MultiPCPStatusReason statusReason;

	private String comment;

	private String requestedBy;

	private ZonedDateTime requestDate;

	@OneToMany(mappedBy = "multiPCP", cascade = CascadeType.ALL)
	@OrderBy("id")
	private List<MultiPCPApproval> multiPCPApprovals = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public Institution getSourceInstitution() {
		return sourceInstitution;
	}

	public void setSourceInstitution(Institution sourceInstitution) {
		this.sourceInstitution = sourceInstitution;
	}

	public Institution getDestinationInstitution() {
		return destinationInstitution;
	}

	public void setDestinationInstitution(Institution destinationInstitution) {
		this.destinationInstitution = destinationInstitution;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public MultiPCPStatus getStatus() {
		return status;
	}

	public void setStatus(MultiPCPStatus status) {
		this.status = status;
	}

	public MultiPCPStatusReason getStatusReason() {
		return statusReason;
	}

	public void setStatusReason(MultiPCPStatusReason statusReason) {
		this.statusReason = statusReason;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getRequestedBy() {
		return requestedBy;
	}

	public void setRequestedBy(String requestedBy) {
		this.requestedBy = requestedBy;
	}

	public ZonedDateTime getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(ZonedDateTime requestDate) {
		this.requestDate = requestDate;
	}

	public List<MultiPCPApproval> getMultiPCPApprovals() {
		return multiPCPApprovals;
	}

	/** The approval of that station, or null when it has none. */
	public MultiPCPApproval getApprovalForStation(Institution station) {
		for (MultiPCPApproval approval : multiPCPApprovals) {
			// Matches on Institution id with equals, so two separately loaded copies of the same
			// station row still match. If two approvals share a station, the one with the lower id
			// is returned. A null station or id, on either the argument or an approval, throws
			// NullPointerException.
			if (approval.getApprovingStation().getId().equals(station.getId())) {
				return approval;
			}
		}
		return null;
	}
}
