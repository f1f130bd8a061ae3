/*
 * Checks a team against the rules a ValidationRequest names and collects the messages of those
 * that fail into one ValidationResult. The team is loaded once by id, then each requested
 * validator is tested in turn. A requested type with no matching branch adds no message. The zone
 * fixes the current time against which staff assignments are judged active.
 */
package gov.va.med.pcmm.service.validation;

import gov.va.med.pcmm.model.lookup.CareType;
import gov.va.med.pcmm.model.lookup.TeamRole;
import gov.va.med.pcmm.model.team.Team;
import gov.va.med.pcmm.persistence.criteria.DateCriteria;
import gov.va.med.pcmm.persistence.criteria.LookupCriteria;
import gov.va.med.pcmm.persistence.dao.assignment.StaffAssignmentDAO;
import gov.va.med.pcmm.persistence.dao.team.TeamDAO;
import gov.va.med.pcmm.service.validation.validators.ValidatorType;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs the requested validators on a team.
 */
@Service
public class ValidationService {
	@Autowired private TeamDAO teamDAO;
	@Autowired private StaffAssignmentDAO staffAssignmentDAO;

	public ValidationResult execute(ValidationRequest request, Long teamId, ZoneId zone) {
		ValidationResult result = new ValidationResult();
		Team team = teamDAO.findRequiredByPrimaryKey(teamId);
		for (ValidatorType validator : request.getValidators()) {
			// The rule fails only when all three hold: it was requested, the team's care type code
			// is PRIMARY_CARE, and no assignment on this team in either primary care provider role
			// is active now in the given zone. A non-primary-care team passes without the staff
			// query being run, because && stops early.
			if (validator == ValidatorType.PRIMARY_CARE_PROVIDER_ASSIGNED
					&& CareType.CareTypeValue.PRIMARY_CARE.getCode().equals(team.getCareType().getCode())
					&& staffAssignmentDAO.findByCriteria(null,
							LookupCriteria.anyOf(new TeamRole.TeamRoleType[] { TeamRole.TeamRoleType.PRIMARY_CARE_PROVIDER,
									TeamRole.TeamRoleType.WH_PRIMARY_CARE_PROVIDER }),
							null, DateCriteria.activeAsOfDate(ZonedDateTime.now(zone)), teamId, null).isEmpty()) {
				result.addMessage(validator.getMessage());
			}
		}
		// No messages means the team is valid.
		return result;
	}
}
