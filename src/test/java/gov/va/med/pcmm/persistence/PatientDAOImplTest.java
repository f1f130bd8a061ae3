/*
 * Checks PatientDAO against seeded patient rows in two parts. The first covers lookups by ICN,
 * with and without the part from "V" on, with quasi matches, with a station filter, and with
 * malformed input. The second covers findByCriteria, whose tests fix which criterion wins when
 * several are given, how names match, the order of results and the result cap.
 */
package gov.va.med.pcmm.persistence;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.patient.VistaPatient;
import gov.va.med.pcmm.persistence.dao.patient.PatientDAO;
import gov.va.med.pcmm.persistence.dao.patient.PatientDAO.PatientSearchResult;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import gov.va.med.pcmm.ServiceTest;


class PatientDAOImplTest extends ServiceTest {
	@Autowired PatientDAO patientDAO;

	/**
	 * Keeps the DAO's result order, so containsExactly below also checks the order.
	 */
	private static List<Long> ids(List<PatientSearchResult> results) {
		return results.stream().map(PatientSearchResult::getPatientId).collect(Collectors.toList());
	}

	@Test
	void lookupsByIcn() {
		assertThat(patientDAO.findByICN("1000000001V111111").getId()).isEqualTo(1000L);
		// The ICN without its "V..." suffix is expected to find the same patient 1000.
		assertThat(patientDAO.findByICN("1000000001").getId()).isEqualTo(1000L);
		// An unknown ICN gives null rather than an exception.
		assertThat(patientDAO.findByICN("1000000099V1")).isNull();
		// The quasi lookup widens the match, so patient 1001 comes back beside 1000.
		assertThat(patientDAO.findByICNWithQuasi("1000000001V111111")).extracting(Patient::getId)
				.containsExactlyInAnyOrder(1000L, 1001L);
		// Filtering by division 500A5 keeps a single patient-to-VistaPatient pair, whose DFN is
		// "12".
		Map<Patient, VistaPatient> atDivision = patientDAO.findByICNWithQuasiWithStationFilter("1000000001V111111", "500A5");
		assertThat(atDivision).hasSize(1);
		assertThat(atDivision.values().iterator().next().getDfn()).isEqualTo("12");
		// The IllegalArgumentException must sit at the root of a cause chain, so the DAO is
		// expected to wrap it rather than throw it bare.
		assertThatThrownBy(() -> patientDAO.findByICN("1000;drop")).hasRootCauseInstanceOf(IllegalArgumentException.class);
	}

	@Test
	void searchTakesFullSsnThenInitialAndLastFourThenNames() {
		// The full SSN decides the result: the initial-plus-last-four "S7777" and the first name
		// "Ja" are also passed, yet only 1000 is returned.
		List<PatientSearchResult> bySsn = patientDAO.findByCriteria("500", "111223333", "S7777", "Ja", null, null);
		assertThat(ids(bySsn)).containsExactly(1000L);
		assertThat(bySsn.get(0).isActive()).isTrue();
		assertThat(bySsn.get(0).getDateOfBirth()).isEqualTo(LocalDate.of(1950, 1, 2));
		assertThat(bySsn.get(0).getStationNumber()).isEqualTo("500");

		// An empty SSN counts as absent, and a lower-case initial still matches, here patient
		// 1002.
		List<PatientSearchResult> byInitial = patientDAO.findByCriteria("500", "", "s7777", "Jo", null, null);
		assertThat(ids(byInitial)).containsExactly(1002L);
		assertThat(byInitial.get(0).isActive()).isFalse();
		assertThat(byInitial.get(0).isDeceased()).isTrue();
		assertThat(byInitial.get(0).getDateOfDeath()).isEqualTo(LocalDate.of(2020, 5, 5));

		// First and last names match as case-insensitive prefixes.
		assertThat(ids(patientDAO.findByCriteria("500", null, null, "ja", "sm", null))).containsExactly(1001L, 1002L);
		assertThat(ids(patientDAO.findByCriteria("500", null, null, null, "Smi", null))).containsExactly(1001L, 1000L);
		// The last argument caps the list, keeping only the first of the order seen in the line
		// above.
		assertThat(ids(patientDAO.findByCriteria("500", null, null, null, "Smi", 1))).containsExactly(1001L);
		assertThat(patientDAO.findByCriteria("600", "555667777", null, null, null, null)).isEmpty();
	}
}
