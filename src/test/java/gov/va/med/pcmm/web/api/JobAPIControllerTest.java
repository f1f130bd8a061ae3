/*
 * Uses MockMvc to call the /job endpoints with users set through ServiceTest's as(user, station,
 * request) helper. A request with no known signed-in user still gets HTTP 200, with success false.
 * The default result listing is checked with and without reference data. /job/search is checked
 * with every combination of the stationless and station-specific flags over a four-hour MVI
 * window, plus a bad and a foreign station. Single results are checked for access by station.
 */
package gov.va.med.pcmm.web.api;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import gov.va.med.pcmm.ServiceTest;

import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class JobAPIControllerTest extends ServiceTest {

	@Test
	void withoutSignInAnswersAFailureMap() throws Exception {
		// Without a sign-in, the answer is still HTTP 200 with success false in the JSON. Raw user
		// and station headers for off600 at 600 do not sign in either.
		mvc.perform(get("/job/result")).andExpect(status().isOk()).andExpect(jsonPath("$.success").value(false));
		mvc.perform(get("/job/result").header("CISS-User", "off600").header("CISS-Station", "600"))
				.andExpect(jsonPath("$.success").value(false));
	}

	@Test
	void defaultResultsAreTheLastHourAtTheSiteAndStationless() throws Exception {
		// By default, jobs 1 and 2 are returned. includeReferenceData adds the station list, with
		// display names of the form "number - name", and the job type codes. Without the flag,
		// vamcsList is absent.
		mvc.perform(as("tvc500", "500A5", get("/job/result?includeReferenceData=true")))
				.andExpect(jsonPath("$.jobResults[*].id", contains(1, 2)))
				.andExpect(jsonPath("$.jobResults[1].referenceInstitution.stationNumber").value("500"))
				.andExpect(jsonPath("$.vamcsList[*].stationNumber", contains("500", "600", "700", "800")))
				.andExpect(jsonPath("$.vamcsList[0].displayName").value("500 - Alpha VAMC"))
				.andExpect(jsonPath("$.allJobExecutionTypes[*].code", contains("MVI", "TV")));
		mvc.perform(as("tvc500", "500", get("/job/result"))).andExpect(jsonPath("$.vamcsList").doesNotExist());
	}

	/**
	 * Dates are sent in ZonedDateTime.toString form, and the flags as "true" or "false". The
	 * window runs from four hours ago to now.
	 */
	private MockHttpServletRequestBuilder search(String station, boolean stationless, boolean specific) {
		return as("tvc500", "500", post("/job/search")).param("jobExecutionTypeCode", "MVI").param("stationNumber", station)
				.param("startDate", ZonedDateTime.now().minusHours(4).toString())
				.param("endDate", ZonedDateTime.now().toString())
				.param("includeStationlessJobs", "" + stationless).param("includeStationSpecificJobs", "" + specific);
	}

	@Test
	void searchByTypeStationDatesAndOptions() throws Exception {
		// Job 1 is stationless and job 4 is specific to 500. Each flag adds its own kind, and with
		// both off the list is empty.
		mvc.perform(search("500", true, true)).andExpect(jsonPath("$.jobResults[*].id", contains(1, 4)));
		mvc.perform(search("500", false, true)).andExpect(jsonPath("$.jobResults[*].id", contains(4)));
		mvc.perform(search("500", true, false)).andExpect(jsonPath("$.jobResults[*].id", contains(1)));
		mvc.perform(search("500", false, false)).andExpect(jsonPath("$.jobResults", empty()));
		// An unknown station fails validation with a message. A real station other than the
		// user's, 600, gets 403.
		mvc.perform(search("999", false, true)).andExpect(jsonPath("$.success").value(false))
				.andExpect(jsonPath("$.messages[0].text").value("Valid Station Number is required."));
		mvc.perform(search("600", false, true)).andExpect(status().isForbidden())
				.andExpect(jsonPath("$.success").value(false));
	}

	@Test
	void oneResultIsRefusedForAnotherStation() throws Exception {
		// A user at 500 may read a job at 500 or a stationless one, but job 3, at another station,
		// is refused with 403.
		mvc.perform(as("tvc500", "500", get("/job/2"))).andExpect(jsonPath("$.jobExecutionResult.result").value("at 500"));
		mvc.perform(as("tvc500", "500", get("/job/1"))).andExpect(jsonPath("$.jobExecutionResult.result").value("stationless"));
		mvc.perform(as("tvc500", "500", get("/job/3"))).andExpect(status().isForbidden());
	}
}
