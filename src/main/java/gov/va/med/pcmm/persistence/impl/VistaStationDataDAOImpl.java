/*
 * Tells whether a three-digit station runs the EHR by checking for any flagged station data row.
 */
package gov.va.med.pcmm.persistence.impl;

import gov.va.med.pcmm.model.VistaStationData;
import gov.va.med.pcmm.persistence.dao.VistaStationDataDAO;

import org.springframework.stereotype.Repository;

@Repository
public class VistaStationDataDAOImpl extends GenericHibernateSortedDAOImpl<VistaStationData> implements VistaStationDataDAO {

	@Override
	public boolean isEHRFacility(String sta3n) {
		// Only ids are selected and tested for emptiness, so several flagged rows give true and
		// none gives false.
		return !em.createQuery("select d.id from VistaStationData d where d.sta3n = :sta3n and d.ehrFacility = true")
				.setParameter("sta3n", sta3n).getResultList().isEmpty();
	}
}
