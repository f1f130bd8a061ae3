/*
 * Validates one team in the background on the "teamValidationTaskExecutor" pool, guarded by a
 * cluster-wide lock keyed by team ID so that one node at a time handles a given team. The team is
 * reloaded by ID and version, every validator type runs in a new read-only transaction, and the
 * result is saved through the team service without a version increment. If that save succeeds, the
 * team needs a sync after validation, its facility is not an EHR facility and its institution is
 * active, a VistA update is requested. Every path returns a completed future holding "Done", so
 * the value says nothing about success.
 */
package gov.va.med.pcmm.service.scheduledJobs;

import com.hazelcast.core.HazelcastInstance;

import gov.va.med.fw.util.StringUtils;
import gov.va.med.pcmm.model.team.Team;
import gov.va.med.pcmm.persistence.dao.VistaStationDataDAO;
import gov.va.med.pcmm.persistence.dao.team.TeamDAO;
import gov.va.med.pcmm.persistence.queryCustomization.QueryCustomization;
import gov.va.med.pcmm.persistence.queryCustomization.fieldTypes.TeamAssociationFieldType;
import gov.va.med.pcmm.service.TeamService;
import gov.va.med.pcmm.service.cluster.ClusterLockType;
import gov.va.med.pcmm.service.validation.ValidationRequest;
import gov.va.med.pcmm.service.validation.ValidationResult;
import gov.va.med.pcmm.service.validation.ValidationService;
import gov.va.med.pcmm.service.validation.validators.UserActionType;
import gov.va.med.pcmm.service.validation.validators.ValidatorType;
import gov.va.med.pcmm.service.vistaUpdate.PCMMVistaUpdateJMSService;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Async team validation.
 *
 */
@Service
public class TeamValidationJobAsyncHelper {

	private static final Logger log = LoggerFactory.getLogger(TeamValidationJobAsyncHelper.class);

	@Autowired protected TeamDAO teamDAO;
	@Autowired protected TeamService teamService;
	@Autowired protected ValidationService validationService;
	@Autowired protected PCMMVistaUpdateJMSService vistaUpdateService;
	@Autowired protected VistaStationDataDAO vistaStationDataDAO;

	@Autowired @Qualifier("transactionManager") protected PlatformTransactionManager tm;
	/**
	 * Supplies the distributed lock used to keep the same team from being validated concurrently
	 * across the cluster.
	 */
	@Autowired @Qualifier("pcmmHazelcastInstanceUnattendedOnly") protected HazelcastInstance clusterOpsUnattendedOnly;
	
	/**
	 * When true, teams whose care type code is "4" get an elevated VistA update priority.
	 */
	@Value("${teamNeedingValidationSearch.prioritizeMentalHealth}")
	private boolean prioritizeMentalHealth;

	@Async("teamValidationTaskExecutor")
	public Future<String> validateTeam(Team team) {
		log.info("{} : AsyncHelper for {} handling team ID {}", Thread.currentThread(), TeamValidationJobAsyncHelper.class.getSimpleName(), team.getId());

		String lockName = ClusterLockType.TEAM_VALIDATION.getLockName(team.getId());
		Lock lock = clusterOpsUnattendedOnly.getLock(lockName);
		// tryLock does not wait: if another thread or node holds this team's lock, the team is
		// skipped for this call and "Done" is returned.
		if (!lock.tryLock()) {
			return new AsyncResult<>("Done");
		}

		try {

			//Get team ready for validation 
			List<Team> attachedTeamResult = teamDAO.findByCriteria(team.getId(), team.getVersion(), true, null, null, false,
					null, null, null, null, new QueryCustomization(
							TeamAssociationFieldType.LAST_UPDATED_BY_VISTA_AUTH_TOKEN,
							TeamAssociationFieldType.CARE_TYPE
							));
			// No team matches this ID and version, so there is nothing to validate; the finally
			// block still releases the lock.
			if (attachedTeamResult.isEmpty()) {
				return new AsyncResult<>("Done");
			}
			
		
			// Only the first match is used.
			final Team attachedTeam = attachedTeamResult.get(0);
			
			// The update request gets elevated priority if either
			// - the team has never been synced (last sync date is null) OR
			// - mental health prioritization is enabled and the team's care type code is "4"
			ZonedDateTime lastVistaSyncDate = attachedTeam.getLastVistaSyncDate();
			boolean elevatePriority = lastVistaSyncDate == null;
			
			String teamCareTypeCode = attachedTeam.getCareType().getCode();
			// && binds tighter than ||, so this reads "never synced, or (prioritization on and
			// code is "4")"; for example, a synced team with code "4" is elevated only when
			// prioritizeMentalHealth is true.
			elevatePriority = elevatePriority || prioritizeMentalHealth && "4".equals(teamCareTypeCode);
			
			
			
			try {

				//validation runs in its own read-only transaction
				TransactionTemplate tt = new TransactionTemplate(tm);
				tt.setReadOnly(true);
				// REQUIRES_NEW suspends any transaction already on this thread, so the validation
				// reads run in their own read-only transaction.
				tt.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
				
				//validate
				ValidationResult result = tt.execute(new TransactionCallback<ValidationResult>() {
					public ValidationResult doInTransaction(TransactionStatus ts) {
						ValidationRequest req = new ValidationRequest(UserActionType.VALIDATE_TEAM);
						req.addWithTeamBackgroundScope(ValidatorType.values());
						// Validation is evaluated in the JVM's default time zone.
						return validationService.execute(req, attachedTeam.getId(), ZoneId.of(TimeZone.getDefault().getID()));
					}
				});
				
				boolean isEHRFacility = vistaStationDataDAO.isEHRFacility(attachedTeam.getSta3n());
				
				// Teams at EHR facilities never get a sync request, even when flagged as needing
				// one.
				boolean syncNeeded = attachedTeam.isSyncNeededAfterValidation() && isEHRFacility == false; //teams in EHR facilities are not synced
				
				if (log.isDebugEnabled()) {
					log.debug("*** TeamValidationJobAsyncHelper.validateTeam(): isEHRFacility= " + isEHRFacility + " : syncNeeded = " + syncNeeded + " : attachedTeam.getSta3n() = " + attachedTeam.getSta3n());						
				}
				// The sync request below goes out only when this update reports true.
				boolean teamUpdatedWithoutVersionIncrement = teamService.updateValidationStatusWithoutVersionIncrement(attachedTeam.getId(), attachedTeam.getVersion(), result);
				
				if (syncNeeded && teamUpdatedWithoutVersionIncrement) { 
					boolean isStationActive = attachedTeam.getInstitution().isActive();
					
					if (log.isDebugEnabled()) {
						log.debug("*** TeamValidationJobAsyncHelper.validateTeam() - Station: " + attachedTeam.getInstitution().getCode()+" | isStationActive: "+isStationActive);
					}
					// An inactive station only produces a log entry; no update is requested.
					if (isStationActive)
						vistaUpdateService.requestVistaUpdate(attachedTeam.getSta3n(), attachedTeam.getId(), attachedTeam.getVersion(), attachedTeam.getLastVistaSyncDate(), team.getRecordModifiedBy(), null, elevatePriority);
					else
						log.info("TeamValidationJobAsyncHelper.validateTeam() -> Team synchronization cannot proceed since station number [" + attachedTeam.getInstitution().getCode() + " ] is INACTIVE - Status: [" + isStationActive + "]");
				}
			} catch (Exception e) {
				// Failures in validation, the status update or the sync request are logged and
				// swallowed, so the future still completes normally.
				log.error(StringUtils.sanitizeLogMessage("Error validating team '" + attachedTeam.getName() + "'", true), e);
			}
			
		} finally {
			// Runs on every path after a successful tryLock, including the early return when no
			// team is found.
			lock.unlock();
		}
		
		return new AsyncResult<>("Done");
	}
	
}
