/*
 * Runs JPQL queries over institutions by station number: all three-character numbers as a sorted
 * set, all sharing a three-character prefix, or one exact match.
 */
package gov.va.med.pcmm.persistence.impl;

import gov.va.med.pcmm.model.lookup.sds.Institution;
import gov.va.med.pcmm.persistence.dao.InstitutionDAO;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.springframework.stereotype.Repository;

@Repository
public class InstitutionDAOImpl extends GenericHibernateSortedDAOImpl<Institution> implements InstitutionDAO {

	@Override
	public SortedSet<Institution> findAllThreeDigitStationsSorted() {
		// The TreeSet orders by Institution's natural ordering, and rows that compare equal keep
		// only one entry.
		return new TreeSet<>(em.createQuery("from Institution i where length(i.stationNumber) = 3", Institution.class)
				.getResultList());
	}

	@Override
	public List<Institution> getInstitutionsWithSameCodePrefix(String sta3n) {
		return em.createQuery("from Institution i where substring(i.stationNumber, 1, 3) = :sta3n", Institution.class)
				.setParameter("sta3n", sta3n).getResultList();
	}

	@Override
	public Institution findByStationNumber(String stationNumber) {
		List<Institution> found = em.createQuery("from Institution i where i.stationNumber = :stationNumber", Institution.class)
				.setParameter("stationNumber", stationNumber).getResultList();
		// Takes the first match, or null, instead of throwing as getSingleResult would on zero or
		// several rows.
		return found.isEmpty() ? null : found.get(0);
	}
}
