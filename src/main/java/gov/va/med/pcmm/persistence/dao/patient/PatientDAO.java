package gov.va.med.pcmm.persistence.dao.patient;

import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.patient.VistaPatient;
import gov.va.med.pcmm.persistence.dao.GenericDAO;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public interface PatientDAO extends GenericDAO<Patient> {

	/** The patient whose base ICN is the ICN's part before any 'V'; null when none. */
	Patient findByICN(String icn);

	/** Patients whose ICN is this one, or a quasi ICN: 'Q', ten characters, then this one. */
	List<Patient> findByICNWithQuasi(String icn);

	/** As findByICNWithQuasi, with the VistA record at stations like stationNumber. */
	Map<Patient, VistaPatient> findByICNWithQuasiWithStationFilter(String icn, String stationNumber);

	/** Patients with a VistA record at a station of sta3n, by the first criterion given. */
	List<PatientSearchResult> findByCriteria(String sta3n, String exactSSN, String lastNameInitialAndSSN,
			String firstNameStartsWith, String lastNameStartsWith, Integer maxResults);

	/** One row of a patient search. */
	class PatientSearchResult {
		/**
		 * The fields follow the constructor's parameters in order. All are final and the class has
		 * no setters, so a row never changes after construction.
		 */
		private final long patientId;
		private final boolean active;
		private final String icn;
		private final String ssn;
		private final String lastName;
		private final String firstName;
		private final String middleName;
		private final String gender;
		private final String phone;
		private final String dfn;
		private final String stationNumber;
		private final String stationName;
		private final boolean deceased;
		private final LocalDate dateOfBirth;
		private final LocalDate dateOfDeath;

		/**
		 * Fifteen arguments, most of them Strings: callers must pass them in exactly this order,
		 * because swapping two names or two numbers still compiles.
		 */
		public PatientSearchResult(long patientId, boolean active, String icn, String ssn, String lastName,
				String firstName, String middleName, String gender, String phone, String dfn, String stationNumber,
				String stationName, boolean deceased, LocalDate dateOfBirth, LocalDate dateOfDeath) {
			this.patientId = patientId;
			this.active = active;
			this.icn = icn;
			this.ssn = ssn;
			this.lastName = lastName;
			this.firstName = firstName;
			this.middleName = middleName;
			this.gender = gender;
			this.phone = phone;
			this.dfn = dfn;
			this.stationNumber = stationNumber;
			this.stationName = stationName;
			this.deceased = deceased;
			this.dateOfBirth = dateOfBirth;
			this.dateOfDeath = dateOfDeath;
		}

		/**
		 * The class defines no equals or hashCode, so rows compare by identity even when every
		 * field matches.
		 */
		public long getPatientId() { return patientId; }
		public boolean isActive() { return active; }
		public String getIcn() { return icn; }
		public String getSsn() { return ssn; }
		public String getLastName() { return lastName; }
		public String getFirstName() { return firstName; }
		public String getMiddleName() { return middleName; }
		public String getGender() { return gender; }
		public String getPhone() { return phone; }
		public String getDfn() { return dfn; }
		public String getStationNumber() { return stationNumber; }
		public String getStationName() { return stationName; }
		public boolean isDeceased() { return deceased; }
		public LocalDate getDateOfBirth() { return dateOfBirth; }
		public LocalDate getDateOfDeath() { return dateOfDeath; }
	}
}
