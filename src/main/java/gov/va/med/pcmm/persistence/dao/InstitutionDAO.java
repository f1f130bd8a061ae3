package gov.va.med.pcmm.persistence.dao;

import gov.va.med.pcmm.model.lookup.sds.Institution;

import java.util.List;
import java.util.SortedSet;

public interface InstitutionDAO extends GenericDAO<Institution> {

	/**
	 * Every institution whose station number has exactly three characters, ordered by their own
	 * comparison.
	 */
	SortedSet<Institution> findAllThreeDigitStationsSorted();

	/** The three-digit station and its divisions. */
	List<Institution> getInstitutionsWithSameCodePrefix(String sta3n);

	/** The institution with that station number, or null. */
	Institution findByStationNumber(String stationNumber);
}
