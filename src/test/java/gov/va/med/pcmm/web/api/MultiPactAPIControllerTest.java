/*
 * Tests the /multipact endpoints through MockMvc, signed in with ServiceTest's as helper. It reads
 * the request status back with jdbc from multipcp joined to multipcp_status. The read tests cover
 * reference reasons, duty stations, care coordinators, request 900 with flags that depend on the
 * user's station, alert resending, and approvals listed by patient or by request. The write tests
 * go through one POST endpoint whose parameters decide the action: create a request from station
 * 500 to 600, approve it, deny it, or withdraw it. They check both the JSON messages and the rows
 * stored.
 */
package gov.va.med.pcmm.web.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.anyOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import gov.va.med.pcmm.ServiceTest;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

class MultiPactAPIControllerTest extends ServiceTest {

	/**
	 * params are name/value pairs taken two at a time, so an odd count throws.
	 */
	private ResultActions submit(String user, String station, String... params) throws Exception {
		var request = as(user, station, post("/multipact"));
		for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
		return mvc.perform(request);
	}

	private String requestStatus(Long id) {
		return jdbc.queryForObject("select s.code from multipcp m join multipcp_status s on s.id = m.status_id where m.id = ?", String.class, id);
	}

	/**
	 * The padded reason and blank comment test the input cleanup, which createApproveAndValidate
	 * checks. The new id is found as the highest id other than the seeded request 900, so this
	 * assumes new rows get the highest id.
	 */
	private Long newRequest() throws Exception {
		submit("tvc500", "500", "patientId", "1000", "stationId", "600", "reasonCode", " TRAVEL ", "comment", "  ")
				.andExpect(jsonPath("$.success").value(true));
		return jdbc.queryForObject("select max(id) from multipcp where id <> 900", Long.class);
	}

	@Test
	void referenceDataAndDutyStations() throws Exception {
		// TRAVEL is an approve reason only, which withdrawNeedsACancelReason relies on.
		mvc.perform(as("tvc500", "500", get("/multipact/referenceData/reasons")))
				.andExpect(jsonPath("$.approveReasons[*].code", contains("SEASONAL_RESIDENCE", "TRAVEL")))
				.andExpect(jsonPath("$.cancelReasons[*].code", contains("WITHDRAWN")));
		mvc.perform(as("tvc500", "500A5", get("/multipact/1000/dutyStation")))
				.andExpect(jsonPath("$.dutyStations[*].stationNumber", contains("500", "500A5")));
	}

	@Test
	void careCoordinatorsOfTheUsersStation() throws Exception {
		// Coordinators are listed by user id, each with the names of their stations.
		mvc.perform(as("tvc600", "600", get("/multipact/600/careCoordinator")))
				.andExpect(jsonPath("$.careCoordinators[*].userId", contains("bak600", "tvc600")))
				.andExpect(jsonPath("$.careCoordinators[1].stations").value("Beta VAMC"));
		// Both role orders are accepted, because the joined roles string is not in a fixed order.
		mvc.perform(as("tvc500", "500", get("/multipact/500/careCoordinator")))
				.andExpect(jsonPath("$.careCoordinators[0].roles").value(anyOf(is("Traveling Veteran Coordinator,"
						+ "MultiPACT Clinical Approver"), is("MultiPACT Clinical Approver,Traveling Veteran Coordinator"))));
		mvc.perform(as("tvc500", "500", get("/multipact/600/careCoordinator"))).andExpect(status().isForbidden());
	}

	@Test
	void requestWithCoordinatorsPermissionsAndApprovers() throws Exception {
		// The user at the requesting station, 500, may update and withdraw. The user at the
		// approving station, 600, may approve and deny and sees a shorter list of clinical
		// approvers. A user at station 800 is refused.
		mvc.perform(as("tvc500", "500", get("/multipact/900")))
				.andExpect(jsonPath("$.multiPCP.status.code").value("PENDING"))
				.andExpect(jsonPath("$.careCoordinators.600[*].userId", contains("bak600", "tvc600")))
				.andExpect(jsonPath("$.canUpdate").value(true)).andExpect(jsonPath("$.canWithdraw").value(true))
				.andExpect(jsonPath("$.canApprove").value(false)).andExpect(jsonPath("$.canDeny").value(false))
				.andExpect(jsonPath("$.clinicalApprovers[*].name", contains("Cole, Tina", "Provider, Pat")));
		mvc.perform(as("tvc600", "600", get("/multipact/900")))
				.andExpect(jsonPath("$.canUpdate").value(false)).andExpect(jsonPath("$.canWithdraw").value(false))
				.andExpect(jsonPath("$.canApprove").value(true)).andExpect(jsonPath("$.canDeny").value(true))
				.andExpect(jsonPath("$.clinicalApprovers[*].name", contains("Provider, Pat")));
		mvc.perform(as("tvc500", "800", get("/multipact/900"))).andExpect(status().isForbidden());
		mvc.perform(as("tvc500", "500", get("/multipact/999")))
				.andExpect(jsonPath("$.messages[0].text").value("Multi PCP request does not exist."));
	}

	@Test
	void resendAlertsToTheApprovingStation() throws Exception {
		// Resending the alerts for approval 950 is expected to add one alert for each of the three
		// users at station 600.
		int before = jdbc.queryForObject("select count(*) from alert where multipcpid = 900", Integer.class);
		mvc.perform(as("tvc500", "500", get("/multipact/approval/950/resendAlerts")))
				.andExpect(jsonPath("$.messages[0].text").value("The MultiPACT request alerts were sent again."));
		assertThat(jdbc.queryForList("select r.user_name from alert a join ciss_user r on r.id = a.recipient_id "
				+ "where a.multipcpid = 900 and a.institution_id = 600", String.class)).hasSize(before + 3)
				.contains("tvc600", "bak600", "off600");
		mvc.perform(as("tvc500", "500", get("/multipact/approval/999/resendAlerts")))
				.andExpect(jsonPath("$.messages[0].text").value("MultiPACT Approval does not exist."));
	}

	@Test
	void approvalsSubmittedAndRequestable() throws Exception {
		// By patient, the list holds one approval at 600, not yet submitted, with its
		// coordinators. By request 900, it holds approvals at 500 and 600, and only 600's is
		// submitted.
		mvc.perform(as("tvc500", "500", get("/multipact/approval").param("patientId", "1000")))
				.andExpect(jsonPath("$.approvals[*].multiPCPApproval.approvingStation.stationNumber", contains("600")))
				.andExpect(jsonPath("$.approvals[0].submitted").value(false))
				.andExpect(jsonPath("$.approvals[0].tvcs[*].userId", contains("bak600", "tvc600")));
		mvc.perform(as("tvc500", "500", get("/multipact/approval").param("multiPCPId", "900")))
				.andExpect(jsonPath("$.approvals[*].multiPCPApproval.approvingStation.stationNumber", contains("500", "600")))
				.andExpect(jsonPath("$.approvals[*].submitted", contains(false, true)));
		mvc.perform(as("tvc500", "500", get("/multipact/approval")))
				.andExpect(jsonPath("$.messages[0].text").value("Either patientId or multiPCPId is required."));
	}

	@Test
	void createApproveAndValidate() throws Exception {
		int requests = jdbc.queryForObject("select count(*) from multipcp", Integer.class);
		// Each missing field gets its own message, in this order, and nothing is inserted.
		submit("tvc500", "500", "patientId", "1000", "comment", "x").andExpect(jsonPath("$.success").value(false))
				.andExpect(jsonPath("$.messages[*].text", contains("Destination station is required.", "Reason is required.")));
		assertThat(jdbc.queryForObject("select count(*) from multipcp", Integer.class)).isEqualTo(requests);

		Long id = newRequest();
		// The blank comment is stored as null, and " TRAVEL " is stored as status reason 2 despite
		// its padding. Three alerts are created for the new request.
		assertThat(jdbc.queryForMap("select comment, status_reason_id, source_institution_id from multipcp where id = ?", id))
				.containsEntry("COMMENT", null).containsEntry("STATUS_REASON_ID", 2L).containsEntry("SOURCE_INSTITUTION_ID", 500L);
		assertThat(jdbc.queryForObject("select count(*) from alert where multipcpid = ?", Integer.class, id)).isEqualTo(3);
		// Approving with staff member 1 sets APPROVED and stores that member's name. A later
		// change is refused because the request is no longer pending.
		submit("tvc600", "600", "multiPCPId", "" + id, "approvalStatus", "true", "approvedByClass", "STAFF", "approvedById", "1")
				.andExpect(jsonPath("$.messages[0].text").value("The MultiPACT request was saved."));
		assertThat(requestStatus(id)).isEqualTo("APPROVED");
		assertThat(jdbc.queryForObject("select approver_name from multipcpapproval where multipcp_id = ?", String.class, id))
				.isEqualTo("Provider, Pat");
		submit("tvc600", "600", "multiPCPId", "" + id, "approvalStatus", "false").andExpect(jsonPath("$.success").value(false))
				.andExpect(jsonPath("$.messages[0].text").value("Only a pending MultiPACT request can be changed."));
	}

	@Test
	void aDenialDeniesOnlyWhenAllAreNeeded() throws Exception {
		Long id = newRequest();
		// Adding station 501 makes a second approval due. So 600's approval alone leaves the
		// request PENDING, and one denial then makes it DENIED.
		submit("tvc500", "500", "multiPCPId", "" + id, "stationId", "501").andExpect(jsonPath("$.success").value(true));
		submit("tvc600", "600", "multiPCPId", "" + id, "approvalStatus", "true");
		assertThat(requestStatus(id)).isEqualTo("PENDING");
		submit("tvc500", "500A5", "multiPCPId", "" + id, "approvalStatus", "false", "approvalComments", "no");
		assertThat(requestStatus(id)).isEqualTo("DENIED");
	}

	@Test
	void withdrawNeedsACancelReason() throws Exception {
		Long id = newRequest();
		// TRAVEL is not a cancel reason, so the withdrawal is refused. WITHDRAWN is accepted and
		// cancels the request.
		submit("tvc500", "500", "multiPCPId", "" + id, "withdrawDecision", "true", "withdrawReason", "TRAVEL")
				.andExpect(jsonPath("$.messages[0].text").value("A withdraw reason is required."));
		submit("tvc500", "500", "multiPCPId", "" + id, "withdrawDecision", "true", "withdrawReason", "WITHDRAWN",
				"withdrawComment", "moved back");
		assertThat(requestStatus(id)).isEqualTo("CANCELED");
		// Station 800 is refused, and an unknown request id gets the not-exists message.
		submit("tvc500", "800", "multiPCPId", "" + id).andExpect(status().isForbidden());
		submit("tvc500", "500", "multiPCPId", "999").andExpect(jsonPath("$.messages[0].text").value("Multi PCP request does not exist."));
	}
}
