/*
 * Persisted alert row, created once through the public constructor and read back by JPA through
 * the protected one; it has no setters.
 */
package gov.va.med.pcmm.model.alert;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.pcmm.model.alert.template.AlertTemplate.AlertTemplateType;
import gov.va.med.pcmm.model.lookup.sds.Institution;

import java.time.ZonedDateTime;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * An alert for one user about a patient and, for MultiPACT alerts, a request.
 */
@Entity
public class Alert {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Stored as the enum constant's name, so renaming a constant leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private AlertTemplateType templateType;

	@ManyToOne
	private CISSUser recipient;

	@ManyToOne
	private Institution institution;

	private Long patientId;

	private Long multiPCPId;

	private ZonedDateTime createdDate;

	/**
	 * No-argument constructor required by JPA for loading rows.
	 */
	protected Alert() {
	}

	public Alert(AlertTemplateType templateType, CISSUser recipient, Institution institution, Long patientId,
			Long multiPCPId) {
		this.templateType = templateType;
		this.recipient = recipient;
		this.institution = institution;
		this.patientId = patientId;
		this.multiPCPId = multiPCPId;
		// The time comes from the system clock in the default zone when the object is built, not
		// when it is saved.
		this.createdDate = ZonedDateTime.now();
	}
}
