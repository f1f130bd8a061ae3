package gov.va.med.pcmm.model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Per three-digit station: whether the station runs the EHR instead of VistA.
 */
@Entity
public class VistaStationData {
	@Id
	private Long id;

	/**
	 * The three-digit station, in the same form Institution.getSta3n() returns.
	 */
	private String sta3n;

	private boolean ehrFacility;
}
