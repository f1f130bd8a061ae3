/*
 * Patient entity plus three named native search queries. Each query joins SEARCH_SELECT, one extra
 * where clause and SEARCH_ORDER, so all three return the same columns and are limited to :sta3n. A
 * patient with VistA records at several matching stations appears once for each record.
 */
package gov.va.med.pcmm.model.patient;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.OneToMany;

/**
 * The three search queries select, in this order: id, an active flag (N once a date of death is
 * known), ICN, SSN, last, first and middle name, gender, phone, DFN, station number, station name,
 * the date of death as the deceased flag, then the birth and death dates as ISO strings; for
 * patients with a VistA record at a station of :sta3n.
 */
@NamedNativeQueries({
	// exactSSN must equal the stored SSN exactly. lastNameInitialAndSSN is compared
	// case-insensitively to the last name's first letter followed by the last four SSN digits, so
	// Smith with an SSN ending 1234 matches s1234. In the name query an empty parameter turns that
	// filter off. Otherwise like uses the value as given, so callers add the wildcard, as in SM%
	// for Smith.
	@NamedNativeQuery(name = "findPatientsByFullSSN", query = Patient.SEARCH_SELECT
			+ " and p.ssn = :exactSSN" + Patient.SEARCH_ORDER),
	@NamedNativeQuery(name = "findPatientsByLastNameInitialAndSSN", query = Patient.SEARCH_SELECT
			+ " and upper(substring(p.last_name, 1, 1)) || right(p.ssn, 4) = upper(:lastNameInitialAndSSN)"
			+ Patient.SEARCH_ORDER),
	@NamedNativeQuery(name = "findPatientsByName", query = Patient.SEARCH_SELECT
			+ " and (:firstNameStartsWith = '' or upper(p.first_name) like upper(:firstNameStartsWith))"
			+ " and (:lastNameStartsWith = '' or upper(p.last_name) like upper(:lastNameStartsWith))"
			+ Patient.SEARCH_ORDER)
})
@Entity
public class Patient {
	// Must remain compile-time constants, because annotation values may only use constants. Rows
	// are kept when the first three characters of the station number equal :sta3n, so 442GA
	// matches 442. Dates are cast to varchar so they come back as text.
	static final String SEARCH_SELECT = "select p.id, case when p.date_of_death is null then 'Y' else 'N' end as active,"
			+ " p.icn, p.ssn, p.last_name, p.first_name, p.middle_name, p.gender, p.phone,"
			+ " vp.dfn, i.station_number, i.name, cast(p.date_of_death as varchar) as deceased,"
			+ " cast(p.date_of_birth as varchar) as birth_date, cast(p.date_of_death as varchar) as death_date"
			+ " from patient p join vista_patient vp on vp.patient_id = p.id"
			+ " join institution i on i.id = vp.institution_id"
			+ " where substring(i.station_number, 1, 3) = :sta3n";
	// Rows with the same name are ordered by id, so one patient's rows from several stations sit
	// next to each other.
	static final String SEARCH_ORDER = " order by p.last_name, p.first_name, p.id";

	// No generation strategy, so the id is assigned outside this class.
	@Id
	private Long id;

	@Column(name = "icn")
	private String ICN;

	@Column(name = "base_icn")
	private String baseICN;

	private String lastName;
	private String firstName;
	private String middleName;
	private LocalDate dateOfBirth;
	private String gender;
	private String phone;
	private String ssn;
	private LocalDate dateOfDeath;

	// Mapped side of VistaPatient.patient: adding a record to this set alone does not write the
	// link.
	@OneToMany(mappedBy = "patient")
	private Set<VistaPatient> vistaPatients = new HashSet<>();

	public Long getId() {
		return id;
	}

	public String getICN() {
		return ICN;
	}

	public String getBaseICN() {
		return baseICN;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public LocalDate getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(LocalDate dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSsn() {
		return ssn;
	}

	public void setSsn(String ssn) {
		this.ssn = ssn;
	}

	public LocalDate getDateOfDeath() {
		return dateOfDeath;
	}

	public void setDateOfDeath(LocalDate dateOfDeath) {
		this.dateOfDeath = dateOfDeath;
	}

	public Set<VistaPatient> getVistaPatients() {
		return vistaPatients;
	}
}
