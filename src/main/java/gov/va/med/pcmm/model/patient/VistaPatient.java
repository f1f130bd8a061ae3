/*
 * Link row tying a patient to one station's record number; it owns the foreign keys to Patient and
 * Institution.
 */
package gov.va.med.pcmm.model.patient;

import gov.va.med.pcmm.model.lookup.sds.Institution;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A patient's record in the VistA system of one station, known there by its DFN.
 */
@Entity
public class VistaPatient {
	/**
	 * Assigned by the database identity column when the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Ignored in JSON so that writing a patient, then its VistaPatient records, does not write the
	 * patient again without end.
	 */
	@JsonIgnore
	@ManyToOne
	private Patient patient;

	@ManyToOne
	private Institution institution;

	private String dfn;

	public Long getId() {
		return id;
	}

	public Patient getPatient() {
		return patient;
	}

	/**
	 * This field, not Patient.vistaPatients, is what writes the link to the patient.
	 */
	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public Institution getInstitution() {
		return institution;
	}

	public void setInstitution(Institution institution) {
		this.institution = institution;
	}

	public String getDfn() {
		return dfn;
	}

	public void setDfn(String dfn) {
		this.dfn = dfn;
	}
}
