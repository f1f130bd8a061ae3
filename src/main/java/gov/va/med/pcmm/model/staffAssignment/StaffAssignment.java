/*
 * Read-only assignment of a staff member to a team in a role over a period; it has no setters and
 * no id getter.
 */
package gov.va.med.pcmm.model.staffAssignment;

import gov.va.med.pcmm.model.Staff;
import gov.va.med.pcmm.model.lookup.TeamRole;
import gov.va.med.pcmm.model.team.Team;

import java.time.ZonedDateTime;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class StaffAssignment {
	@Id
	private Long id;

	@ManyToOne
	private Staff staff;

	@ManyToOne
	private Team team;

	/**
	 * Role lookup row; the codes of TeamRoleType are the constant names.
	 */
	@ManyToOne
	private TeamRole teamRole;

	private ZonedDateTime startDate;

	private ZonedDateTime endDate;

	public Staff getStaff() {
		return staff;
	}

	public Team getTeam() {
		return team;
	}

	public TeamRole getTeamRole() {
		return teamRole;
	}

	public ZonedDateTime getStartDate() {
		return startDate;
	}

	public ZonedDateTime getEndDate() {
		return endDate;
	}
}
