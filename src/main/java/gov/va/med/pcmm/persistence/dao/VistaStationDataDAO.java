package gov.va.med.pcmm.persistence.dao;

/**
 * Does not extend GenericDAO, so callers get only this check.
 */
public interface VistaStationDataDAO {

	/** Whether the three-digit station runs the EHR; false when it has no station data. */
	boolean isEHRFacility(String sta3n);
}
