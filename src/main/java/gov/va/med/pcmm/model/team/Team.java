/*
 * Read-only team entity at one institution, with care type, VistA sync and validation fields.
 */
package gov.va.med.pcmm.model.team;

import gov.va.med.pcmm.model.lookup.CareType;
import gov.va.med.pcmm.model.lookup.sds.Institution;

import java.time.ZonedDateTime;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Version;

@Entity
public class Team {
	@Id
	private Long id;

	/**
	 * JPA raises this version on each update; saving a copy that holds an older version fails with
	 * an optimistic lock exception.
	 */
	@Version
	private Long version;

	private String name;

	@ManyToOne
	private Institution institution;

	@ManyToOne
	private CareType careType;

	private ZonedDateTime lastVistaSyncDate;

	private boolean syncNeededAfterValidation;

	private String recordModifiedBy;

	/** VALID or INVALID, as the last validation found the team. */
	private String validationStatus;

	public Long getId() {
		return id;
	}

	public Long getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public Institution getInstitution() {
		return institution;
	}

	public CareType getCareType() {
		return careType;
	}

	public ZonedDateTime getLastVistaSyncDate() {
		return lastVistaSyncDate;
	}

	public boolean isSyncNeededAfterValidation() {
		return syncNeededAfterValidation;
	}

	public String getRecordModifiedBy() {
		return recordModifiedBy;
	}

	public String getValidationStatus() {
		return validationStatus;
	}

	/**
	 * Example: an institution with station number 442GA gives 442; a null institution throws
	 * NullPointerException.
	 */
	public String getSta3n() {
		return institution.getSta3n();
	}
}
