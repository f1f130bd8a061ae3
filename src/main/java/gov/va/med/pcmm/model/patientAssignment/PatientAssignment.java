/*
 * Read-only assignment of a patient to a team, with a status and start and end times.
 */
package gov.va.med.pcmm.model.patientAssignment;

import gov.va.med.pcmm.model.lookup.PatientAssignmentStatus;
import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.team.Team;

import java.time.ZonedDateTime;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class PatientAssignment {
	@Id
	private Long id;

	@ManyToOne
	private Patient patient;

	@ManyToOne
	private Team team;

	@ManyToOne
	private PatientAssignmentStatus status;

	private ZonedDateTime startDate;

	private ZonedDateTime endDate;

	public Long getId() {
		return id;
	}

	public Patient getPatient() {
		return patient;
	}

	public Team getTeam() {
		return team;
	}

	public PatientAssignmentStatus getStatus() {
		return status;
	}

	public ZonedDateTime getStartDate() {
		return startDate;
	}

	public ZonedDateTime getEndDate() {
		return endDate;
	}

	/**
	 * Delegates to Team.getSta3n, which takes the first three characters of the team institution's
	 * station number; a null team or institution throws NullPointerException.
	 */
	public String getSta3n() {
		return team.getSta3n();
	}
}
