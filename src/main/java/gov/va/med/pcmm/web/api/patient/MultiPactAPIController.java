/*
 * Serves the MultiPACT REST endpoints under /multipact, which let a coordinator read, list and
 * submit requests for a patient to have more than one primary care provider. Each handler builds a
 * result map and returns it early when isSessionOk rejects the session. Handlers that load a
 * request or patient check that the patient belongs to the current station before returning any
 * data. The private helpers find care coordinators and clinical approvers by role at a station,
 * build candidate approvals from the patient's active primary care assignments, and work out which
 * actions the current user may take on a request. Submissions are saved in their own new
 * transaction, and failures are written into the map instead of being thrown.
 */
package gov.va.med.pcmm.web.api.patient;

import gov.va.med.ciss.model.security.AdminStation;
import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.ciss.model.security.UserRole;
import gov.va.med.ciss.model.terminology.VAFacility;
import gov.va.med.ciss.service.security.UserSearchResult;
import gov.va.med.fw.model.EntityKeyFactory;
import gov.va.med.fw.security.UserPrincipal;
import gov.va.med.fw.service.ServiceException;
import gov.va.med.pcmm.model.Staff;
import gov.va.med.pcmm.model.alert.template.AlertTemplate;
import gov.va.med.pcmm.model.lookup.CISSRoleType;
import gov.va.med.pcmm.model.lookup.CareType;
import gov.va.med.pcmm.model.lookup.MultiPCPStatus;
import gov.va.med.pcmm.model.lookup.MultiPCPStatusReason;
import gov.va.med.pcmm.model.lookup.PatientAssignmentStatus;
import gov.va.med.pcmm.model.lookup.TeamRole;
import gov.va.med.pcmm.model.lookup.sds.Institution;
import gov.va.med.pcmm.model.multiPCP.MultiPCP;
import gov.va.med.pcmm.model.multiPCP.MultiPCPApproval;
import gov.va.med.pcmm.model.multiPCP.MultiPCPApprovalStatusType;
import gov.va.med.pcmm.model.multiPCP.MultiPCPApprovalTransferObject;
import gov.va.med.pcmm.model.multiPCP.MultiPCPClinicalApprover;
import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.patientAssignment.PatientAssignment;
import gov.va.med.pcmm.model.staffAssignment.StaffAssignment;
import gov.va.med.pcmm.persistence.criteria.DateCriteria;
import gov.va.med.pcmm.persistence.criteria.LookupCriteria;
import gov.va.med.pcmm.service.validation.ServiceValidationException;
import gov.va.med.pcmm.util.LookupUtil;
import gov.va.med.pcmm.util.SecurityUtil;
import gov.va.med.pcmm.util.StationsUtil;
import gov.va.med.pcmm.web.api.common.AbstractAPIController;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each endpoint returns a map that the client reads by key, and failures are reported in that map
 * instead of through HTTP error statuses.
 */
@RestController
@RequestMapping("/multipact")
public class MultiPactAPIController extends AbstractAPIController {


	@GetMapping("referenceData/reasons")
	public Map<String, Object> getRequestReasons()
	{
		Map<String, Object> result = new HashMap<>();
		if (!isSessionOk(result)) return result;

		MultiPCPStatus status = null;
		
		// Approve reasons are the manually assignable reasons attached to the PENDING status, and
		// cancel reasons are those attached to CANCELED.
		status = multiPCPStatusDAO.findByLookup(MultiPCPStatus.MultiPCPStatusType.PENDING);
		result.put("approveReasons", extractManuallyAssignable(status));
		status = multiPCPStatusDAO.findByLookup(MultiPCPStatus.MultiPCPStatusType.CANCELED);
		result.put("cancelReasons", extractManuallyAssignable(status));
		return result;
	}

	@GetMapping("/{patientId}/dutyStation")
	public Map<String, Object> getDutyStations(@PathVariable long patientId)
	{
		Map<String, Object> result = new HashMap<>();
		if (!isSessionOk(result)) return result;

		// The TreeSet sorts the institutions by their natural ordering and drops any that compare
		// as equal.
		SortedSet<Institution> institutions = new TreeSet<>();
		// Finds institutions whose station code shares the prefix of the current institution's
		// sta3n, so sibling divisions of the same parent station are offered as duty stations.
		List<Institution> institutionList = institutionDAO.getInstitutionsWithSameCodePrefix(getCurrentInstitutionWithoutParent().getSta3n());
		institutions.addAll(institutionList);
		result.put("dutyStations",institutions);
		return result;
	}

	@GetMapping("/{stationNumber}/careCoordinator")
	public Map<String, Object> getCareCoordinator(@PathVariable String stationNumber) throws ServiceException
	{
		Map<String, Object> result = new HashMap<>();
		if (!isSessionOk(result)) return result;

		// The station membership check runs before any user lookup, so users are never listed for
		// a station the caller does not belong to.
		checkUserIsInStation(stationNumber);
		// This is null when the station number matches no facility, and the null is put in the map
		// as it is.
		List<UserSearchResult> careCoordinators = getCareCoordinatorInternal(stationNumber);
		result.put("careCoordinators", careCoordinators);
		return result;
	}
	
	@GetMapping("/{multiPCPId}")
	public Map<String, Object> getMultiPCP(@PathVariable long multiPCPId) throws ServiceException
	{
		Map<String, Object> result = new HashMap<>();
		if (!isSessionOk(result)) return result;

		MultiPCP multiPCP = multiPCPDAO.findByPrimaryKey(multiPCPId);
		if(multiPCP == null) {
			addFailure(result, "Multi PCP request does not exist.");
			return result;
		}
		checkPatientInCurrentStation(multiPCP.getPatient());
		// The session's site code is resolved to an Institution, because both the permission
		// checks and the clinical approver lookup need its id.
		Institution currentInstitution = institutionDAO.findByStationNumber(cissSession.getSiteContext().getCode());
		MultiPactPermissions permissions = checkMultiPactPermissions(multiPCP, currentInstitution);
		
		result.put("multiPCP", multiPCP);
		Map<String, Object> careCoordinatorsMap = new HashMap<>();
		// Coordinators are keyed by the approving station number of each approval, so the client
		// can show the contacts for every site involved in the request.
		for(MultiPCPApproval approval : multiPCP.getMultiPCPApprovals()) {
			String stationNumber = approval.getApprovingStation().getStationNumber();
			List<UserSearchResult> careCoordinators = getCareCoordinatorInternal(stationNumber);
			careCoordinatorsMap.put(stationNumber, careCoordinators);
		}
		result.put("careCoordinators", careCoordinatorsMap);
		
		result.put("canApprove", permissions.canApprove);
		result.put("canDeny", permissions.canDeny);
		result.put("canUpdate", permissions.canUpdate);
		result.put("canWithdraw", permissions.canWithdraw);

		// Clinical approvers are listed for the current institution, not for the request's source
		// or destination.
		SortedSet<MultiPCPClinicalApprover> clinicalApprovers = getClinicalApprovers(currentInstitution.getId());
		result.put("clinicalApprovers", clinicalApprovers);
		return result;
	}
	
	/* Resend Patient (MPCP) request alerts for patient */
	@GetMapping("/approval/{multiPCPApprovalId}/resendAlerts")
	public Map<String, Object> resendPCPAlertsURL(@PathVariable long multiPCPApprovalId) throws ServiceException
	{
		Map<String, Object> result = new HashMap<>();
		if (!isSessionOk(result)) return result;

		MultiPCPApproval multiPcpApproval = multiPCPApprovalDAO.findByPrimaryKey(multiPCPApprovalId);

		if(multiPcpApproval == null) {
			addFailure(result, "MultiPACT Approval does not exist.");
			return result;
		}
		
		MultiPCP multiPcp = multiPcpApproval.getMultiPCP();
		checkPatientInCurrentStation(multiPcp.getPatient());

		try {
			// Raises the action-needed alert again only for the station of this one approval, tied
			// to the request's patient and id.
			alertService.createAlerts(AlertTemplate.AlertTemplateType.MULTIPCP_REQUEST_ACTION_NEEDED, multiPcpApproval.getApprovingStation().getId(), null, null, multiPcp.getPatient().getId(), multiPcp.getId(), false, null, null, null, null);
			addSingleMessage(null, result, "multipcp.resend.alerts.success", null);
		} catch (Exception e) {
			addFailure(result, e.getMessage());
		}
		
		return result;
	}
	

	@GetMapping("/approval")
	public Map<String, Object> getMultiPCPApprovals(@RequestParam(required=false) Long patientId, @RequestParam(required=false) Long multiPCPId) throws ServiceException
	{
		Map<String, Object> result = new HashMap<>();
		if (!isSessionOk(result)) return result;

		SortedSet<MultiPCPApprovalTransferObject> retSet = new TreeSet<>();

		// When both parameters are given, multiPCPId wins and patientId is replaced by the
		// request's own patient.
		if(multiPCPId != null) {
			
			MultiPCP multiPCP = multiPCPDAO.findByPrimaryKey(multiPCPId);
			
			if(multiPCP == null) {
				addFailure(result, "Multi PCP request does not exist.");
				return result;
			}
			
			checkPatientInCurrentStation(multiPCP.getPatient());
			patientId = multiPCP.getPatient().getId();
			List<MultiPCPApproval> approvals = multiPCP.getMultiPCPApprovals();
			for (MultiPCPApproval approval : approvals) {
				MultiPCPApprovalTransferObject mto = new MultiPCPApprovalTransferObject();
				mto.setMultiPCPApproval(approval);
				mto.setTvcs(getCareCoordinatorInternal(approval.getApprovingStation().getStationNumber()));
				// Approvals that already exist on the request are marked as submitted, which tells
				// them apart from the candidate sites added below.
				mto.setSubmitted(true);
				retSet.add(mto);
			}

			boolean mpcpPending = multiPCP.getStatus().getLookupType() == MultiPCPStatus.MultiPCPStatusType.PENDING;
			// Candidate sites are added only while the request is pending and has exactly one
			// approval. For example, a pending request with one approval gets every other active
			// primary care site of the patient added as an unsubmitted entry, while one with two
			// approvals gets none.
			if (mpcpPending && approvals.size() == 1) {
				// Construct the map for other requestable sites here. Obtain the active assignment sites
				// for the patient and add map entries for those sites that were not found in the map in previous step
				String excludeSta3n = StationsUtil.getThreeDigitStationNumber(
						multiPCP.getDestinationInstitution().getStationNumber());
				retSet.addAll(populateActiveAssignmentsBasedApprovalListing(patientId, excludeSta3n));
			}
			addSuccess(result, "");
			result.put("approvals", retSet);
		} else if(patientId != null) {
			Patient patient = patientDAO.findByPrimaryKey(patientId);
			checkPatientInCurrentStation(patient);
			// With no request yet, the current site is excluded, since it is the one that would
			// make the request.
			String excludeSta3n = StationsUtil.getThreeDigitStationNumber(cissSession.getSiteContext().getCode());
			retSet.addAll(populateActiveAssignmentsBasedApprovalListing(patientId, excludeSta3n));
			addSuccess(result, "");
			result.put("approvals", retSet);
		} else {
			addFailure(result, "Either patientId or multiPCPId is required.");
		}
		return result;
	}


	@PostMapping
	public Map<String, Object> submitPCPDetailURL(@ModelAttribute MultiPACTCommand command, BindingResult br) throws ServiceException
	{
		Map<String, Object> result = new HashMap<>();
		if (!isSessionOk(result)) return result;

		// An existing request is checked by its own patient, and a new one by the patient id in
		// the command.
		if(command.getMultiPCPId() != null) {
			
			MultiPCP multiPCP = multiPCPDAO.findByPrimaryKey(command.getMultiPCPId());
			if(multiPCP == null) {
				addFailure(result, "Multi PCP request does not exist.");
				return result;
			}
			checkPatientInCurrentStation(multiPCP.getPatient());

		} else {
			Patient patient = patientDAO.findByPrimaryKey(command.getPatientId());
			checkPatientInCurrentStation(patient);
		}
		
		// Binding errors are reported only after the station check, so a caller from another
		// station gets the station check's outcome and not field errors.
		if(br.hasErrors()) {
			populateErrorMessagesFromValidator(br, result);
			return result;
		}

		final CISSUser currentUsr = getCISSUserCached();
		final VAFacility currentStation = cissSession.getSiteContext();
		final Long currentStationId = currentStation.getIdentifier();
		// The command is sanitized before its reason and approval status codes are read and turned
		// into lookup types.
		command.sanitize();
		final MultiPCPStatusReason.MultiPCPStatusReasonType reasonType = LookupUtil.getByCode(MultiPCPStatusReason.MultiPCPStatusReasonType.class, command.getReasonCode());
		final MultiPCPApprovalStatusType approvalStatusType = LookupUtil.getByCode(MultiPCPApprovalStatusType.class, command.getApprovalStatusTranslated());

		MultiPCPClinicalApprover approver = null;
		// An approver is built only when both the approver class and the id are present. Otherwise
		// the approver stays null.
		if(StringUtils.isNotBlank(command.getApprovedByClass()) && command.getApprovedById() != null) {
			MultiPCPClinicalApprover.MultiPCPClinicalApproverType approverType = 
					Enum.valueOf(MultiPCPClinicalApprover.MultiPCPClinicalApproverType.class, command.getApprovedByClass());
			if(approverType == MultiPCPClinicalApprover.MultiPCPClinicalApproverType.CISS_USER) {
				CISSUser user = securityDAO.getUserByKey(EntityKeyFactory.createEntityKey(command.getApprovedById(), CISSUser.class));
				approver = new MultiPCPClinicalApprover(user);
			} else if(approverType == MultiPCPClinicalApprover.MultiPCPClinicalApproverType.STAFF) {
				Staff staff = staffDAO.findRequiredByPrimaryKey(command.getApprovedById());
				approver = new MultiPCPClinicalApprover(staff);
			}
		}

		// The approver is copied into a final variable because the anonymous callback below can
		// only capture final or effectively final locals.
		final MultiPCPClinicalApprover clinicalApprover = approver;
		TransactionTemplate transactionTemplate = new TransactionTemplate(tm);
		// REQUIRES_NEW runs the save in its own transaction and suspends any transaction the
		// caller already has, so a rollback here affects only this save.
		transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		try { 
			//execute transaction and fill the result map
			transactionTemplate.execute(new TransactionCallbackWithoutResult() {
				protected void doInTransactionWithoutResult(TransactionStatus status) {
					try {
						multiPCPService.saveOrUpdateMultiPCP(command.getMultiPCPId(), command.getPatientId(), currentStationId, command.getStationId(), reasonType, command.getComment(), command.getTeamId(), clinicalApprover, approvalStatusType, command.getApprovalComments(), command.getWithdrawDecision(), command.getWithdrawReason(), command.getWithdrawComment(), currentUsr, false);
						addSingleMessage(null, result, "multipcp.save.success", null);
						addSuccess(result, "");
					} catch (ServiceValidationException e) {
						// Marking the transaction rollback-only undoes the save while the callback
						// still returns normally, so the validation details reach the result map.
						status.setRollbackOnly();
						populateServiceValidationExceptionInfo(e, result);
						addFailure(result, "");
					} catch (Exception e) {
						status.setRollbackOnly();
						addSingleMessage(result, "ERROR", e.getMessage());
						addFailure(result, "");
					}
				}
			});
		} catch (Exception e) {
			addSingleMessage(result, "ERROR", e.getMessage());
			addFailure(result, "");
		}
		
		
		
		return result;
	}
	
	private SortedSet<MultiPCPStatusReason> extractManuallyAssignable(MultiPCPStatus status)
	{
		// The filtered reasons go into a new set, so the status's own reason set is left
		// unchanged.
		SortedSet<MultiPCPStatusReason> reasons = status.getReasons();
		SortedSet<MultiPCPStatusReason> assignable = new TreeSet<>();
		for (MultiPCPStatusReason reason : reasons) {
			if (reason.isManuallyAssignable()) {
				assignable.add(reason);
			}
		}
		return assignable;
	}
	
	/**
	 * Returns primitive user objects holding the fields needed by the UI: user name, given, middle
	 * and family name, phone, e-mail, comma separated role names and comma separated station names.
	 * @param appRoleNames
	 * @return users only
	 */
	private List<UserSearchResult> getUsersAssignedToRoles(Set<String> appRoleNames, VAFacility station, boolean excludeInactive)
	{
		List<UserSearchResult> users = new ArrayList<>();
		
		// Get CISS Users that are assigned to the roles
		Set<VAFacility> locations = new TreeSet<>();
		locations.add(station);
		Map<VAFacility, Set<UserPrincipal<?>>> facilityUsersMapping = securityService.getUsersAssignedToRoles(locations, appRoleNames);
		
		// An empty mapping gives an empty list. A user disabled while excludeInactive is set is
		// skipped before any further lookup.
		if(!facilityUsersMapping.isEmpty()) {
			Set<UserPrincipal<?>> usersWithRole = facilityUsersMapping.get(station);
			for(UserPrincipal<?> up : usersWithRole)
			{
				CISSUser cissUser = (CISSUser) up;
				
				//Skip working with this user if disabled and that's what we're looking for
				if(excludeInactive && cissUser.isDisabled())
					continue;
				
				UserSearchResult usr = new UserSearchResult();
				String userName = cissUser.getName();
				// Roles and contact fields come from the user reloaded by name through
				// securityDAO, while admin stations come from the principal the security service
				// returned.
				CISSUser persistentUserReference = securityDAO.getUserByName(userName);

				Set<UserRole> roles = persistentUserReference.getRoles();
				StringBuffer roleNamesBuf = new StringBuffer("");
				for(UserRole role : roles) {
					roleNamesBuf.append(role.getRole().getName()).append(",");
				}
				// Drops the trailing comma of the joined list. For example, roles A and B give
				// "A,B," and then "A,B". No roles leave an empty string.
				if(roleNamesBuf.length() > 0) {
					roleNamesBuf.deleteCharAt(roleNamesBuf.length()-1);
				}
				// NOTE:  We use setUserId to store the username
				usr.setUserId(persistentUserReference.getName());
				usr.setFirstName(persistentUserReference.getGivenName());
				usr.setMiddleName(persistentUserReference.getMiddleName());
				usr.setLastName(persistentUserReference.getFamilyName());
				usr.setPhone(persistentUserReference.getTelephoneNumber());
				usr.setEmail(persistentUserReference.getEmail());
				usr.setRoles(roleNamesBuf.toString());

				Set<AdminStation> stations = cissUser.getAdminStations();
				StringBuffer stationsBuf = new StringBuffer("");
				for(AdminStation adminStation : stations) {
					stationsBuf.append(adminStation.getFacility().getName()).append(",");
				}
				if(stationsBuf.length() > 0) {
					stationsBuf.deleteCharAt(stationsBuf.length()-1);
				}
				usr.setStations(stationsBuf.toString());
				users.add(usr);
			}
		}
		
		return users;
	}

	private boolean currentInstitutionRequiresApproval(Institution currentInstitution,
			MultiPCP m) {
		boolean requiresApproval = false;
		
		for (MultiPCPApproval mappr : m.getMultiPCPApprovals())	{
			// Ids are compared with equals because they are boxed. A null isApproved marks a
			// decision this station has not made yet, and the loop stops at the first match.
			if (mappr.getApprovingStation().getId().equals(currentInstitution.getId())
				 && mappr.isApproved() == null)	{
				requiresApproval = true;
				break;
			}
		}
		return requiresApproval;

	}

	private SortedSet<MultiPCPClinicalApprover> getClinicalApprovers(long stationId) {

		// The same id is used for the Institution and for the terminology VAFacility, so both
		// lookups must resolve to the same station.
		Institution institution = institutionDAO.findRequiredByPrimaryKey(stationId);
		SortedSet<MultiPCPClinicalApprover> sortedUsers = new TreeSet<>();
		Set<String> appRoleNames = new HashSet<>();
		appRoleNames.add(CISSRoleType.MULTI_PCP_CLINICAL_APPROVER.getName());
		VAFacility station = (VAFacility) cissTerminologyService.getById(VAFacility.class, stationId);
		
		// Get CISS Users that are assigned to the roles
		Set<VAFacility> locations = new HashSet<>();
		locations.add(station);
		Map<VAFacility, Set<UserPrincipal<?>>> facilityUsersMapping = securityService.getUsersAssignedToRoles(locations, appRoleNames);
		
		// ..and add them as clinical approvers
		Set<UserPrincipal<?>> users = facilityUsersMapping.get(station);
		// Only CISSUser principals become approvers, and any other principal type is skipped.
		for (UserPrincipal<?> user : users) {
			if(user instanceof CISSUser) {
				sortedUsers.add(new MultiPCPClinicalApprover((CISSUser) user));
			}
		}

		// Staff become approvers when they hold an assignment that is active now, in primary care,
		// at this sta3n, as care manager, primary care provider, women's health primary care
		// provider or attending physician.
		List<StaffAssignment> staffAssignments = staffAssignmentDAO.findByCriteria(institution.getSta3n(),
				LookupCriteria.anyOf(
						new TeamRole.TeamRoleType[] {
								TeamRole.TeamRoleType.CARE_MANAGER,
								TeamRole.TeamRoleType.PRIMARY_CARE_PROVIDER,
								TeamRole.TeamRoleType.WH_PRIMARY_CARE_PROVIDER,
								TeamRole.TeamRoleType.PHYSICIAN_ATTENDING
								}),
						LookupCriteria.anyOf(
								new CareType.CareTypeValue[] {
										CareType.CareTypeValue.PRIMARY_CARE
										}),
								DateCriteria.activeAsOfDate(ZonedDateTime.now()),
								null,
								null);
		for (StaffAssignment sa : staffAssignments) {
			Staff staff = sa.getStaff();
			sortedUsers.add(new MultiPCPClinicalApprover(staff));
		}
		
		// The set merges CISS users and staff into one list, ordered by the sorting rules of
		// MultiPCPClinicalApprover.
		return sortedUsers;
	}
	
	private List<UserSearchResult> getCareCoordinatorInternal(String stationNumber) {
		Set<String> appRoleNames = new TreeSet<>();
		
		VAFacility vaFacility = (VAFacility) cissTerminologyService.getByCode(VAFacility.class, stationNumber);
		// A station number that matches no facility gives null, not an empty list, and callers
		// pass that null on to the client.
		if(vaFacility == null)
			return null;

		// Care coordinators are users holding the traveling veteran coordinator role or its backup role
		appRoleNames.add(CISSRoleType.TRAVELING_VETERAN_COORDINATOR.getName());
		appRoleNames.add(CISSRoleType.TRAVELING_VETERAN_COORDINATOR_BACKUP.getName());
		// See getUsersAssignedToRoles for users field population
		return getUsersAssignedToRoles(appRoleNames, vaFacility, true);
	}
	
	private Set<MultiPCPApprovalTransferObject> populateActiveAssignmentsBasedApprovalListing(long patientId, String excludeSta3n) 
	{
		SortedSet<MultiPCPApprovalTransferObject> retSet = new TreeSet<>();
		
		// Construct the map for other requestable sites here
		// Obtain the active assignment sites for the patient
		// And add map entries for those sites that were not found in the map in previous step
		List<PatientAssignment> patAssigns = patientAssignmentDAO.findAssignmentsForCriteria(
				DateCriteria.activeAsOfDate(ZonedDateTime.now()), null, null, patientId, null,
				LookupCriteria.is(CareType.CareTypeValue.PRIMARY_CARE), null, null, 
				LookupCriteria.is(PatientAssignmentStatus.PatientAssignmentStatusType.ACTIVE), null);
		for (PatientAssignment patAssign : patAssigns) {
			// A null excludeSta3n keeps every assignment. Otherwise an assignment whose sta3n
			// equals it is skipped.
			if (excludeSta3n != null) {
				if (excludeSta3n.equals(patAssign.getSta3n())) {
					continue;
				}
			}
			// Builds an approval that is not saved, with the assignment team's institution as the
			// approving station, so the client can list the site before any request exists there.
			MultiPCPApproval mApp = new MultiPCPApproval(null, patAssign.getTeam().getInstitution(), patAssign);
			MultiPCPApprovalTransferObject mto = new MultiPCPApprovalTransferObject();
			mto.setMultiPCPApproval(mApp);
			mto.setTvcs(getCareCoordinatorInternal(mApp.getApprovingStation().getStationNumber()));
			// These entries are marked as not submitted, as opposed to the approvals already
			// stored on a request.
			mto.setSubmitted(false);
			retSet.add(mto);
		}
		return retSet;
	}
	
	private MultiPactPermissions checkMultiPactPermissions(MultiPCP multiPCP, Institution currentInstitution)
	{
		Institution sourceInstitution = multiPCP.getSourceInstitution();
		MultiPactPermissions permissions = new MultiPactPermissions();

		boolean currentUserIsAssignedToCurrentStation = SecurityUtil.isUserAssignedToStation(getCISSUserCached(), currentInstitution, false);
		boolean currentUserHasTVCRole = SecurityUtil.hasRole(CISSRoleType.TRAVELING_VETERAN_COORDINATOR.getName(), CISSRoleType.TRAVELING_VETERAN_COORDINATOR_BACKUP.getName());
		// The current station counts as the source when it is the source institution or its
		// three-digit parent.
		boolean currentStationIsSourceStation = StationsUtil.isTestedInstitutionSameOr3DParent(currentInstitution, sourceInstitution);
		MultiPCPApproval destApproval = multiPCP.getApprovalForStation(multiPCP.getDestinationInstitution());
		// A missing destination approval counts the same as one with no decision yet.
		boolean destinationStationApprovalNotYetObtained = destApproval == null || destApproval.isApproved() == null;  

		// Pending is found by comparing status codes, not by comparing the status objects.
		boolean currentRequestIsPending = multiPCP.getStatus().getCode().equals(MultiPCPStatus.MultiPCPStatusType.PENDING.getCode());		

		// canUpdate needs everything canWithdraw needs, plus an undecided destination approval.
		// For example, a pending request from this station whose destination has already approved
		// can be withdrawn by a coordinator here but not updated.
		permissions.canUpdate = currentRequestIsPending 
						&& currentUserIsAssignedToCurrentStation
						&& currentUserHasTVCRole 
						&& currentStationIsSourceStation 
						&& destinationStationApprovalNotYetObtained;


		permissions.canWithdraw = currentRequestIsPending  
				&& currentUserIsAssignedToCurrentStation
				&& currentUserHasTVCRole 
				&& currentStationIsSourceStation ;
		
		// We also need canApprove and canDeny flags
		if(currentInstitutionRequiresApproval(currentInstitution, multiPCP) && currentUserHasTVCRole 
				&& currentRequestIsPending && currentUserIsAssignedToCurrentStation) {
			permissions.canApprove = true;
			permissions.canDeny = true;
		}
		else {
			permissions.canApprove = false;
			permissions.canDeny = false;
		}
		
		return permissions;		
	}	
	

}
