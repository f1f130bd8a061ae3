/*
 * Runs TeamValidationJobAsyncHelper.validateTeam on seeded teams, then checks two things: the
 * validation_status and version stored for the team, and any update request the run put on the
 * VistA update JMS queue. Depending on the team, the tests expect a valid or invalid status, a
 * message at normal or elevated priority, or no message, and nothing written when the team's
 * version has changed since it was loaded.
 */
package gov.va.med.pcmm.service;

import static org.assertj.core.api.Assertions.assertThat;

import gov.va.med.pcmm.ServiceTest;
import gov.va.med.pcmm.model.team.Team;
import gov.va.med.pcmm.persistence.dao.team.TeamDAO;
import gov.va.med.pcmm.service.scheduledJobs.TeamValidationJobAsyncHelper;
import gov.va.med.pcmm.service.vistaUpdate.PCMMVistaUpdateJMSService;

import java.util.Map;

import javax.jms.MapMessage;
import javax.jms.Message;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

class TeamValidationJobAsyncHelperTest extends ServiceTest {
	@Autowired TeamValidationJobAsyncHelper helper;
	@Autowired TeamDAO teamDAO;
	@Autowired JmsTemplate jms;

	/** Validates the team as it was loaded, and returns the update request it queued, if any. */
	private Message validate(Team team) throws Exception {
		// validateTeam returns a Future. get() blocks until the validation finishes, so the checks
		// that follow see its writes.
		assertThat(helper.validateTeam(team).get()).isEqualTo("Done");
		// With a 500 ms timeout, receive gives null when nothing was queued instead of waiting
		// indefinitely. The setting stays on the shared JmsTemplate.
		jms.setReceiveTimeout(500);
		return jms.receive(PCMMVistaUpdateJMSService.QUEUE);
	}

	private Map<String, Object> team(long id) {
		// queryForMap keys are upper-case column names, hence "VALIDATION_STATUS" and "VERSION"
		// below.
		return jdbc.queryForMap("select validation_status, version from team where id = ?", id);
	}

	@Test
	void validationStatusStoredAndUpdateRequested() throws Exception {
		MapMessage request = (MapMessage) validate(teamDAO.findByPrimaryKey(110L));
		// Storing the status leaves the version at 0.
		assertThat(team(110)).containsEntry("VALIDATION_STATUS", "VALID").containsEntry("VERSION", 0L);
		assertThat(request.getLong("teamId")).isEqualTo(110L);
		assertThat(request.getString("sta3n")).isEqualTo("500");
		assertThat(request.getJMSPriority()).isEqualTo(PCMMVistaUpdateJMSService.NORMAL_PRIORITY);
	}

	@Test
	void branches() throws Exception {
		// An invalid team can still queue a request, here at elevated priority. A valid team such
		// as 111 can get elevated priority as well.
		Message neverSynced = validate(teamDAO.findByPrimaryKey(100L));
		assertThat(team(100)).containsEntry("VALIDATION_STATUS", "INVALID");
		assertThat(neverSynced.getJMSPriority()).isEqualTo(PCMMVistaUpdateJMSService.ELEVATED_PRIORITY);
		Message mentalHealth = validate(teamDAO.findByPrimaryKey(111L));
		assertThat(team(111)).containsEntry("VALIDATION_STATUS", "VALID");
		assertThat(mentalHealth.getJMSPriority()).isEqualTo(PCMMVistaUpdateJMSService.ELEVATED_PRIORITY);

		// Teams 112 and 113 come out invalid and queue no request.
		assertThat(validate(teamDAO.findByPrimaryKey(112L))).isNull();
		assertThat(team(112)).containsEntry("VALIDATION_STATUS", "INVALID");
		assertThat(validate(teamDAO.findByPrimaryKey(113L))).isNull();
		assertThat(team(113)).containsEntry("VALIDATION_STATUS", "INVALID");

		Team stale = teamDAO.findByPrimaryKey(101L);
		// Bumping the row's version after loading makes the held entity stale. The test expects no
		// request and no status stored.
		jdbc.update("update team set version = 1 where id = 101");
		assertThat(validate(stale)).isNull();
		assertThat(team(101)).containsEntry("VALIDATION_STATUS", null);
	}
}
