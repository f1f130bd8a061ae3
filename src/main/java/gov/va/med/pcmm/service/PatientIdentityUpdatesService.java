package gov.va.med.pcmm.service;

import gov.va.med.pcmm.model.lookup.sds.Institution;
import gov.va.med.pcmm.model.mvi.transfer.MVIMessageContainer;
import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.patient.VistaPatient;
import gov.va.med.pcmm.persistence.dao.InstitutionDAO;
import gov.va.med.pcmm.persistence.dao.patient.PatientDAO;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Applies MVI identity messages to patients and their VistA records. The payload is HL7 v2 text:
 * segments on separate lines, fields split on '|', components on '^', repetitions on '~'. When the
 * patient or a named station is not known yet, nothing changes and the message's next process time
 * is set RETRY_DELAY_MINUTES ahead, so it is retried later.
 */
@Service
public class PatientIdentityUpdatesService {
	public static final int RETRY_DELAY_MINUTES = 15;

	@Autowired private PatientDAO patientDAO;
	@Autowired private InstitutionDAO institutionDAO;
	@PersistenceContext private EntityManager em;

	/** ADT-A31: PID-5 family^given^middle name, PID-7 birth date, PID-8 sex, PID-13 phone, PID-19 SSN, PID-29 death date. */
	public void processDemographicUpdates(MVIMessageContainer m) {
		// An unknown ICN only delays the message; no field is touched.
		Patient patient = patientDAO.findByICN(m.getIcn());
		if (patient == null) {
			retry(m);
			return;
		}
		// Without a PID segment every field reads as empty, so each value below is cleared to
		// null.
		String[] pid = segment(m, "PID");
		String[] name = component(pid, 5).split("\\^", -1);
		patient.setLastName(emptyToNull(component(name, 0)));
		patient.setFirstName(emptyToNull(component(name, 1)));
		patient.setMiddleName(emptyToNull(component(name, 2)));
		patient.setDateOfBirth(date(component(pid, 7)));
		patient.setGender(emptyToNull(component(pid, 8)));
		patient.setPhone(emptyToNull(component(pid, 13)));
		patient.setSsn(emptyToNull(component(pid, 19)));
		patient.setDateOfDeath(date(component(pid, 29)));
	}

	/** ADT-A24: each PID-3 identifier DFN^^^STATION becomes this patient's VistA record at that station. */
	public void processPatientLinkUnlink(MVIMessageContainer m) {
		Patient patient = patientDAO.findByICN(m.getIcn());
		// Both lookups run before the check, so an unknown station delays the whole message before
		// any record is linked.
		Map<String, Institution> identifiers = identifiers(m);
		if (patient == null || identifiers == null) {
			retry(m);
			return;
		}
		linkAll(patient, identifiers);
	}

	/** ADT-A43: every VistA record of the patient whose ICN is MRG-1 moves to this patient. */
	public void processPatientMove(MVIMessageContainer m) {
		Patient patient = patientDAO.findByICN(m.getIcn());
		// Only the first component of MRG-1 is used as the ICN of the patient the records leave.
		Patient from = patientDAO.findByICN(component(component(segment(m, "MRG"), 1).split("\\^", -1), 0));
		if (patient == null || from == null) {
			retry(m);
			return;
		}
		// Each move takes the record out of from's list, so the loop walks a copy.
		for (VistaPatient vistaPatient : new ArrayList<>(from.getVistaPatients())) {
			move(vistaPatient, patient);
		}
	}

	/** MFN-M05: the PID-3 identifiers are the patient's complete list of treating facilities. */
	public void processPatientMTFListUpdate(MVIMessageContainer m) {
		Patient patient = patientDAO.findByICN(m.getIcn());
		Map<String, Institution> identifiers = identifiers(m);
		if (patient == null || identifiers == null) {
			retry(m);
			return;
		}
		// Removing records while looping needs a copy of the list.
		for (VistaPatient vistaPatient : new ArrayList<>(patient.getVistaPatients())) {
			// The key must have the STATION^DFN form that identifiers() builds, or every record
			// would be dropped.
			if (!identifiers.containsKey(vistaPatient.getInstitution().getStationNumber() + "^" + vistaPatient.getDfn())) {
				// The record leaves both the patient's list and the database, so the two agree.
				patient.getVistaPatients().remove(vistaPatient);
				em.remove(vistaPatient);
			}
		}
		// Runs after the removals, so the patient ends with exactly the listed records.
		linkAll(patient, identifiers);
	}

	private void retry(MVIMessageContainer m) {
		m.setNextProcess(ZonedDateTime.now().plusMinutes(RETRY_DELAY_MINUTES));
	}

	/** Each identifier, keyed STATION^DFN, becomes this patient's VistA record. */
	private void linkAll(Patient patient, Map<String, Institution> identifiers) {
		// The DFN is the text after the first '^': key 512^1234 gives DFN 1234.
		identifiers.forEach((key, institution) -> link(patient, institution, key.substring(key.indexOf('^') + 1)));
	}

	/** The VistA record at that station with that DFN, whoever holds it, becomes this patient's. */
	private void link(Patient patient, Institution institution, String dfn) {
		// Finds the record whoever holds it; if several match, the first is used.
		List<VistaPatient> held = em.createQuery("from VistaPatient vp where vp.institution = :institution and vp.dfn = :dfn",
				VistaPatient.class).setParameter("institution", institution).setParameter("dfn", dfn).getResultList();
		VistaPatient vistaPatient = held.isEmpty() ? new VistaPatient() : held.get(0);
		if (held.isEmpty()) {
			vistaPatient.setInstitution(institution);
			vistaPatient.setDfn(dfn);
			// A new record is persisted before move() gives it its patient.
			em.persist(vistaPatient);
		}
		move(vistaPatient, patient);
	}

	private void move(VistaPatient vistaPatient, Patient to) {
		// Takes the record off its previous owner's list, so it is never listed under two
		// patients.
		if (vistaPatient.getPatient() != null) {
			vistaPatient.getPatient().getVistaPatients().remove(vistaPatient);
		}
		vistaPatient.setPatient(to);
		to.getVistaPatients().add(vistaPatient);
	}

	/** PID-3 identifiers keyed STATION^DFN, with their stations; null when a station is not known. */
	private Map<String, Institution> identifiers(MVIMessageContainer m) {
		Map<String, Institution> identifiers = new LinkedHashMap<>();
		// Repetitions are split on '~'. A repeated STATION^DFN keeps a single entry, and the order
		// of first appearance is kept.
		for (String identifier : component(segment(m, "PID"), 3).split("~")) {
			String[] components = identifier.split("\\^", -1);
			// The station is the fourth component of DFN^^^STATION.
			Institution institution = institutionDAO.findByStationNumber(component(components, 3));
			// One unknown station discards the whole list.
			if (institution == null) {
				return null;
			}
			// The key uses the stored station number, not the raw text of the message.
			identifiers.put(institution.getStationNumber() + "^" + components[0], institution);
		}
		return identifiers;
	}

	/** The fields of the message's first segment of that name; index n holds field n. */
	private static String[] segment(MVIMessageContainer m, String name) {
		// Splits on CR, LF or both; runs of them leave no blank segments.
		for (String segment : m.getPayload().split("[\r\n]+")) {
			// The appended '|' keeps PID from matching a longer segment name that starts with PID.
			if (segment.startsWith(name + "|")) {
				// Limit -1 keeps empty trailing fields. The name sits at index 0, so index 3 holds
				// PID-3.
				return segment.split("\\|", -1);
			}
		}
		return new String[0];
	}

	/** Part n of a split segment or field, or "" past its end. */
	private static String component(String[] parts, int n) {
		return n < parts.length ? parts[n] : "";
	}

	private static String emptyToNull(String value) {
		return value.isEmpty() ? null : value;
	}

	/** An HL7 date, yyyyMMdd, possibly followed by a time. */
	private static LocalDate date(String value) {
		// Only the first eight characters count: 19850312143000 gives 1985-03-12. Shorter values
		// give null.
		return value.length() < 8 ? null : LocalDate.parse(value.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
	}
}
