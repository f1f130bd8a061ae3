/*
 * Reads patients through JPA queries on the entity manager inherited from the generic sorted DAO.
 * findByICN cuts the ICN and matches it against the base ICN, with results cached. The two quasi
 * lookups match an ICN either exactly or as the tail of a Q-prefixed pattern, and one of them also
 * joins to VistA patient records filtered by station. findByCriteria picks one of three named
 * queries by which search inputs are filled and maps the positional rows into PatientSearchResult
 * objects. Every string parameter goes through ESAPIValidator with the database access-control
 * type before it is bound.
 */
package gov.va.med.pcmm.persistence.impl.patient;

import gov.va.med.ciss.util.security.ESAPIValidationType;
import gov.va.med.ciss.util.security.ESAPIValidator;
import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.patient.VistaPatient;
import gov.va.med.pcmm.persistence.dao.patient.PatientDAO;
import gov.va.med.pcmm.persistence.impl.GenericHibernateSortedDAOImpl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Repository
public class PatientDAOImpl extends GenericHibernateSortedDAOImpl<Patient>
	implements PatientDAO
{
	@Override
	@Cacheable("queries.patientDAO")
	public Patient findByICN(String icn) 
	{
		// Cuts the ICN at its first v or V, so "123V45" is looked up as "123"; a null icn throws
		// here. Results are cached under queries.patientDAO, keyed by the argument as passed,
		// before the cut.
		int vIndex = icn.toLowerCase().indexOf("v");
		if (vIndex != -1) icn = icn.substring(0, vIndex);
		StringBuilder sb = new StringBuilder("from ")
							.append(Patient.class.getName())
							.append(" p where p.baseICN = :icn")
							;
		List<Patient> lst = em.createQuery(sb.toString())
			.setParameter("icn", ESAPIValidator.validateStringInput(
					icn, ESAPIValidationType.ACCESS_CONTROL_DB))
			.getResultList();
		// When several patients share the base ICN only the first row is returned; no match gives
		// null.
		return lst.isEmpty() ? null : lst.get(0);
	}
	
	@Override
	public List<Patient> findByICNWithQuasi(String icn) 
	{
		StringBuilder sb = new StringBuilder("from ")
					.append(Patient.class.getName())
					.append(" p where (p.ICN like :ICN1 or p.ICN = :ICN2)")
					;
		
		// ICN1 is a LIKE pattern made of a Q, a fixed run of underscores that each match exactly
		// one character, and then the ICN, so ICNs of that prefixed shape are found alongside the
		// exact match on ICN2.
		Query q = em.createQuery(sb.toString())
			.setParameter("ICN1", "Q__________" + ESAPIValidator.validateStringInput(
					icn, ESAPIValidationType.ACCESS_CONTROL_DB))
			.setParameter("ICN2", ESAPIValidator.validateStringInput(
						icn, ESAPIValidationType.ACCESS_CONTROL_DB))
			;
		return q.getResultList();
	}

	@Override
	public Map<Patient, VistaPatient> findByICNWithQuasiWithStationFilter(
			String icn, String stationNumber)
	{
		Map<Patient, VistaPatient> resultsMap = new HashMap<Patient, VistaPatient>();
		
		StringBuilder sb = new StringBuilder("select p, vp from ")
			.append(Patient.class.getName()).append(" p join p.vistaPatients vp ")
			.append("where (p.ICN like :ICN1 or p.ICN = :ICN2)")
			.append("  and (vp.institution.stationNumber like :stationNumber)");
		
		// The station number is bound as a LIKE pattern unchanged, so any wildcard it carries
		// widens the match.
		Query q = em.createQuery(sb.toString())
				.setParameter("ICN1", "Q__________" + ESAPIValidator.validateStringInput(
						icn, ESAPIValidationType.ACCESS_CONTROL_DB))
				.setParameter("ICN2", ESAPIValidator.validateStringInput(
							icn, ESAPIValidationType.ACCESS_CONTROL_DB))
				.setParameter("stationNumber", ESAPIValidator.validateStringInput(
						stationNumber, ESAPIValidationType.ACCESS_CONTROL_DB))
		
				;
		
		List<Object[]> queryResults = q.getResultList();
		
		// The map is keyed by Patient, so a patient joined to several matching VistA records keeps
		// only the record from its last row.
		for (Object[] arr : queryResults)
		{
			resultsMap.put((Patient)arr[0], (VistaPatient)arr[1]);
		}
		
		return resultsMap;
	}

	@Override
	public List<PatientSearchResult> findByCriteria(String sta3n,
			String exactSSN, String lastNameInitialAndSSN, 
			String firstNameStartsWith,
			String lastNameStartsWith, Integer maxResults)
	{
		// Inside an actual transaction, pending changes in the persistence context are flushed
		// first so the named queries see them; outside one, no flush is attempted.
		if (TransactionSynchronizationManager.isActualTransactionActive())
		{
			em.flush();
		}
		
		Query query = null;
		// The first filled input sets the search mode: a full SSN, else last-name initial plus
		// SSN, else name prefixes. StringUtils.isEmpty treats null and "" alike.
		if (!StringUtils.isEmpty(exactSSN))
		{
			query = em.createNamedQuery("findPatientsByFullSSN")
					.setParameter("sta3n", ESAPIValidator.validateStringInput(
							sta3n, ESAPIValidationType.ACCESS_CONTROL_DB))
					.setParameter("exactSSN", ESAPIValidator.validateStringInput(
							StringUtils.defaultString(exactSSN), ESAPIValidationType.ACCESS_CONTROL_DB))
					;
		} else if (!StringUtils.isEmpty(lastNameInitialAndSSN)) 
		{
			query = em.createNamedQuery("findPatientsByLastNameInitialAndSSN")
					.setParameter("sta3n", ESAPIValidator.validateStringInput(
							sta3n, ESAPIValidationType.ACCESS_CONTROL_DB))
					.setParameter("lastNameInitialAndSSN", ESAPIValidator.validateStringInput(
							StringUtils.defaultString(lastNameInitialAndSSN), ESAPIValidationType.ACCESS_CONTROL_DB))
					;
		} else
		{
			query = em.createNamedQuery("findPatientsByName")
					.setParameter("sta3n", ESAPIValidator.validateStringInput(
							sta3n, ESAPIValidationType.ACCESS_CONTROL_DB))
					.setParameter("firstNameStartsWith", firstNameStartsWith == null ? "" : 
						ESAPIValidator.validateStringInput(
								firstNameStartsWith, ESAPIValidationType.ACCESS_CONTROL_DB) + "%")
					.setParameter("lastNameStartsWith", lastNameStartsWith == null ? "" : 
						ESAPIValidator.validateStringInput(
								lastNameStartsWith, ESAPIValidationType.ACCESS_CONTROL_DB) + "%");	
		}
		
		// A null limit leaves the result unbounded.
		if (maxResults != null)
		{
			query.setMaxResults(maxResults);
		}
		
		@SuppressWarnings("unchecked")
		List<Object[]> queryResults = query.getResultList();
		
		List<PatientSearchResult> results = new ArrayList<PatientSearchResult>();
		for (Object[] arr : queryResults)
		{
			// Columns are read by position, so each named query must return them in this order: a
			// numeric id (read through Number, so any numeric column type works), the flag, ten
			// strings, a marker, then up to two yyyy-MM-dd texts that LocalDate.parse reads.
			PatientSearchResult searchResult = new PatientSearchResult(((Number)arr[0]).longValue(),
					//it's a flag, so if it is the letter N it is not active.
					!"N".equalsIgnoreCase((String)arr[1]),
					(String)arr[2], (String)arr[3], (String)arr[4],
					(String)arr[5], (String)arr[6], (String)arr[7],
					(String)arr[8], (String)arr[9], (String)arr[10],
					(String)arr[11],
					
					//any non-empty value counts as set
					!StringUtils.isEmpty((String)arr[12]),
					
					//optional dates: null if missing or if arr has fewer than 14 or 15 elements respectively
					(arr.length > 13 && arr[13] != null) ? LocalDate.parse((String)arr[13]) : null, 
					(arr.length > 14 && arr[14] != null) ? LocalDate.parse((String)arr[14]) : null);	
					
			results.add(searchResult);
		}
		
		return results;
	}
	

}
