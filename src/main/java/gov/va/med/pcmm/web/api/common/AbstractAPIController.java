/*
 * Controllers extend this class to share the injected DAOs and services and a set of helpers that
 * build the result map and guard access. A handler can call isSessionOk first and then the check
 * methods, which read the station from the session's site context. A refusal throws
 * ServiceException, and handleServiceException turns it into the reply. Messages pile up in the
 * result's "messages" list, created on first use, while "success" keeps only the last value
 * written to it.
 */
package gov.va.med.pcmm.web.api.common;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.ciss.persistence.security.SecurityDAO;
import gov.va.med.ciss.service.common.TerminologyService;
import gov.va.med.ciss.service.security.SecurityService;
import gov.va.med.ciss.web.session.CISSSession;
import gov.va.med.fw.service.ServiceException;
import gov.va.med.pcmm.model.jobExecution.JobExecutionResult;
import gov.va.med.pcmm.model.lookup.sds.Institution;
import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.patient.VistaPatient;
import gov.va.med.pcmm.persistence.dao.InstitutionDAO;
import gov.va.med.pcmm.persistence.dao.StaffDAO;
import gov.va.med.pcmm.persistence.dao.assignment.PatientAssignmentDAO;
import gov.va.med.pcmm.persistence.dao.assignment.StaffAssignmentDAO;
import gov.va.med.pcmm.persistence.dao.job.JobExecutionResultDAO;
import gov.va.med.pcmm.persistence.dao.job.JobExecutionTypeDAO;
import gov.va.med.pcmm.persistence.dao.multiPCP.MultiPCPApprovalDAO;
import gov.va.med.pcmm.persistence.dao.multiPCP.MultiPCPDAO;
import gov.va.med.pcmm.persistence.dao.multiPCP.MultiPCPStatusDAO;
import gov.va.med.pcmm.persistence.dao.patient.PatientDAO;
import gov.va.med.pcmm.service.AlertService;
import gov.va.med.pcmm.service.MultiPCPService;
import gov.va.med.pcmm.service.validation.ServiceValidationException;
import gov.va.med.pcmm.util.SecurityUtil;
import gov.va.med.pcmm.util.StationsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.http.HttpStatus;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Base of the API controllers: the services and DAOs they use, the signed-in session, the result
 * map ("success" and a list of "messages", each a type and a text) and the access checks. A refused
 * check throws ServiceException, which the handler below answers with 403 and a failure map.
 */
public abstract class AbstractAPIController {
	@Autowired protected CISSSession cissSession;
	@Autowired protected TerminologyService cissTerminologyService;
	@Autowired protected SecurityService securityService;
	@Autowired protected SecurityDAO securityDAO;
	@Autowired protected JobExecutionTypeDAO jobExecutionTypeDAO;
	@Autowired protected JobExecutionResultDAO jobExecutionResultDAO;
	@Autowired protected InstitutionDAO institutionDAO;
	@Autowired protected MultiPCPStatusDAO multiPCPStatusDAO;
	@Autowired protected MultiPCPDAO multiPCPDAO;
	@Autowired protected MultiPCPApprovalDAO multiPCPApprovalDAO;
	@Autowired protected PatientDAO patientDAO;
	@Autowired protected StaffDAO staffDAO;
	@Autowired protected StaffAssignmentDAO staffAssignmentDAO;
	@Autowired protected PatientAssignmentDAO patientAssignmentDAO;
	@Autowired protected AlertService alertService;
	@Autowired protected MultiPCPService multiPCPService;
	@Autowired protected PlatformTransactionManager tm;
	@Autowired private MessageSource messageSource;

	/** False, with a failure, when there is no signed-in user or site. */
	protected boolean isSessionOk(Map<String, Object> result) {
		// Both must be set, because the station checks below read the site context and would throw
		// on null.
		if (cissSession.getUser() == null || cissSession.getSiteContext() == null) {
			addFailure(result, "No valid session: sign in and select a site.");
			return false;
		}
		return true;
	}

	protected CISSUser getCISSUserCached() {
		return cissSession.getUser();
	}

	protected Institution getCurrentInstitutionWithoutParent() {
		// Looks up the site's own station number, so a division such as 512A5 yields that division
		// and not its three-digit parent.
		return institutionDAO.findByStationNumber(cissSession.getSiteContext().getCode());
	}

	protected void addSuccess(Map<String, Object> result, String message) {
		result.put("success", true);
		// A null or empty message sets the flag without adding an entry.
		if (StringUtils.isNotEmpty(message)) addSingleMessage(result, "SUCCESS", message);
	}

	protected void addFailure(Map<String, Object> result, String message) {
		// Called after addSuccess, this flips success to false, and the messages already added
		// stay.
		result.put("success", false);
		if (StringUtils.isNotEmpty(message)) addSingleMessage(result, "ERROR", message);
	}

	/**
	 * The cast expects "messages" to hold a List, which is true while only these helpers write
	 * that key. Later messages are appended in order.
	 */
	@SuppressWarnings("unchecked")
	protected void addSingleMessage(Map<String, Object> result, String type, String text) {
		Map<String, String> message = new HashMap<>();
		message.put("type", type);
		message.put("text", text);
		((List<Object>) result.computeIfAbsent("messages", k -> new ArrayList<>())).add(message);
	}

	/** Adds the message of that code from messages.properties, in the locale given (null: the default). */
	protected void addSingleMessage(Locale locale, Map<String, Object> result, String code, Object[] args) {
		// The entry is always typed SUCCESS, whatever the code. The args fill the message's
		// placeholders, and an unknown code makes MessageSource throw NoSuchMessageException.
		addSingleMessage(result, "SUCCESS", messageSource.getMessage(code, args, locale == null ? Locale.getDefault() : locale));
	}

	protected void populateErrorMessagesFromValidator(BindingResult br, Map<String, Object> result) {
		for (ObjectError error : br.getAllErrors()) {
			// Each binding error adds its own ERROR entry. Success ends false when there is at
			// least one error and is left untouched when there are none.
			addFailure(result, error.getDefaultMessage());
		}
	}

	protected void populateServiceValidationExceptionInfo(ServiceValidationException e, Map<String, Object> result) {
		for (String message : e.getValidationResult().getMessages()) {
			// Only the messages are added; the success flag is left for the caller to set.
			addSingleMessage(result, "ERROR", message);
		}
	}

	protected void checkStationAccessGranted(String code) throws ServiceException {
		checkUserIsInStation(code);
	}

	/** Refuses a station the signed-in user is not assigned to. */
	protected void checkUserIsInStation(String stationNumber) throws ServiceException {
		Institution institution = institutionDAO.findByStationNumber(stationNumber);
		// An unknown station number is refused as well. Parent stations don't count because
		// allowThreeDigitParent is false, so a user assigned to 512 is refused 512A5.
		if (institution == null || !SecurityUtil.isUserAssignedToStation(getCISSUserCached(), institution, false)) {
			throw new ServiceException("Access to station " + stationNumber + " is not granted.");
		}
	}

	/** Refuses a patient without a VistA record at the current site's three-digit station. */
	protected void checkPatientInCurrentStation(Patient patient) throws ServiceException {
		// The site's code is cut to three characters, so site 512A5 accepts a patient with a
		// record at any institution whose sta3n is 512.
		String sta3n = StationsUtil.getThreeDigitStationNumber(cissSession.getSiteContext().getCode());
		if (patient != null) {
			for (VistaPatient vistaPatient : patient.getVistaPatients()) {
				if (vistaPatient.getInstitution().getSta3n().equals(sta3n)) return;
			}
		}
		// Reached for a null patient, for one with no VistA records, or for one with none at this
		// sta3n.
		throw new ServiceException("The patient is not registered at station " + sta3n + ".");
	}

	/** Refuses a job of another three-digit station than the current site's. */
	protected void checkIfJobInCurrentStationOrStationless(JobExecutionResult job) throws ServiceException {
		Institution institution = job.getReferenceInstitution();
		String sta3n = StationsUtil.getThreeDigitStationNumber(cissSession.getSiteContext().getCode());
		// A job with no reference institution passes for every site.
		if (institution != null && !institution.getSta3n().equals(sta3n)) {
			throw new ServiceException("The job belongs to another station.");
		}
	}

	@ExceptionHandler(ServiceException.class)
	@ResponseStatus(HttpStatus.FORBIDDEN)
	public Map<String, Object> handleServiceException(ServiceException e) {
		// The exception's message becomes the only ERROR entry, and success is false.
		Map<String, Object> result = new HashMap<>();
		addFailure(result, e.getMessage());
		return result;
	}
}
