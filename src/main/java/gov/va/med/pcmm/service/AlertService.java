package gov.va.med.pcmm.service;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.ciss.model.terminology.VAFacility;
import gov.va.med.ciss.service.common.TerminologyService;
import gov.va.med.ciss.service.security.SecurityService;
import gov.va.med.fw.security.UserPrincipal;
import gov.va.med.pcmm.model.alert.Alert;
import gov.va.med.pcmm.model.alert.template.AlertTemplate.AlertTemplateType;
import gov.va.med.pcmm.model.lookup.CISSRoleType;
import gov.va.med.pcmm.model.lookup.sds.Institution;
import gov.va.med.pcmm.persistence.dao.InstitutionDAO;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AlertService {
	@Autowired private SecurityService securityService;
	@Autowired private TerminologyService cissTerminologyService;
	@Autowired private InstitutionDAO institutionDAO;
	@PersistenceContext private EntityManager em;

	/**
	 * Stores one alert about the patient and MultiPACT request for each user holding the traveling
	 * veteran coordinator role or its backup at the institution. The team, staff, urgency, text
	 * arguments, link and due date belong to other templates and are not used by this one.
	 */
	@Transactional
	public void createAlerts(AlertTemplateType templateType, Long institutionId, Long teamId, Long staffId,
			Long patientId, Long multiPCPId, boolean urgent, Object[] subjectArgs, Object[] bodyArgs, String link,
			ZonedDateTime dueDate) {
		// Throws when institutionId names no institution, before any user is looked up.
		Institution institution = institutionDAO.findRequiredByPrimaryKey(institutionId);
		// The same id finds the terminology facility, so an institution's id and its facility's id
		// must agree.
		VAFacility facility = (VAFacility) cissTerminologyService.getById(VAFacility.class, institutionId);
		// The result is keyed by facility, so get(facility) yields the users of this one facility,
		// whether they hold the coordinator role or the backup role.
		for (UserPrincipal<?> user : securityService.getUsersAssignedToRoles(Collections.singleton(facility),
				new HashSet<>(Arrays.asList(CISSRoleType.TRAVELING_VETERAN_COORDINATOR.getName(),
						CISSRoleType.TRAVELING_VETERAN_COORDINATOR_BACKUP.getName()))).get(facility)) {
			// Persisted in the caller's transaction. A facility with no such users gets no alerts.
			em.persist(new Alert(templateType, (CISSUser) user, institution, patientId, multiPCPId));
		}
	}
}
