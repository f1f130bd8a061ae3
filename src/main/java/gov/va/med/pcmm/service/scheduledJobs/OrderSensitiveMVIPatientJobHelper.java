package gov.va.med.pcmm.service.scheduledJobs;

import com.hazelcast.core.IMap;

import gov.va.med.pcmm.model.mvi.HL7MessageType;
import gov.va.med.pcmm.model.mvi.MVIMessageStatusType;
import gov.va.med.pcmm.model.mvi.transfer.MVIMessageContainer;
import gov.va.med.pcmm.service.PatientIdentityUpdatesService;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.CollectionUtils;

/**
 * Processes the queued MVI messages of a patient in order.
 *
 */

@Service
@Profile({"default", "unattended"})
public class OrderSensitiveMVIPatientJobHelper extends AbstractPCMMScheduledJob {

	private static final Logger log = LoggerFactory.getLogger(OrderSensitiveMVIPatientJobHelper.class);
	
	public static final int EXCEPTION_REPROCESS_HOURS_DELAY = 6;
		
	//processed messages stay in the set for this many minutes before they are removed
	private static final int MESSAGE_RETENTION_MINUTES = 2; 
	
	@Autowired private PatientIdentityUpdatesService updatesService;	

	@Value("${scheduledJobs.mviPatientInboundProcessing.messageTimeToLeaveSec}")
	private long messageTimeToLeaveSec;	// <= 0 means a message never times out else it is the duration in seconds beyond which a message is an expired message
				
	@Async("mviInboundMessageProcessingTaskExecutor")
	public Future<Integer> processSingleQueue(IMap<String, SortedSet<MVIMessageContainer>> map, String user, String patientICN) {
		// The async entry point runs on the MVI inbound executor and logs in as the given user
		// before processing.
		login(user);
		int messageProcessed = processSingleQueueImpl(map, user, patientICN); 
		
		return new AsyncResult<>(messageProcessed);
	}
	
	public int processSingleQueueImpl(IMap<String, SortedSet<MVIMessageContainer>> map, String user, String patientICN) {
		return processSingleQueueImpl(map, user, patientICN, true);
		
	}
	
	/**
	 * @param map
	 * @param user
	 * @param patientICN
	 * @param honorReprocessDelay: if true, will use nextProcess on an individual item
	 * @return the number of messages removed from the patient queue, or -1 if the patient could not be locked
	 */
	public int processSingleQueueImpl(IMap<String, SortedSet<MVIMessageContainer>> map, String user, String patientICN, boolean honorReprocessDelay) {
		log.debug("Attempting lock for patient with ICN {}", patientICN);
		// This returns -1 when another worker holds the patient's key, so one patient's queue is
		// never processed by two workers at the same time.
		if (!map.tryLock(patientICN)) {
			log.debug("Lock failed for patient with ICN {}", patientICN);
			return -1;
		}
		log.debug("Lock succeeded for patient with ICN {}", patientICN);
				
		int processedCount = 0;

		try {
			//note obtain copy - map will be altered in process
			SortedSet<MVIMessageContainer> c = map.get(patientICN);
			// The copy is changed inside the transaction. The map is only updated after the
			// transaction commits, from the result, so a rollback leaves the stored set as it was.
			SortedSet<MVIMessageContainer> cloneTreeSet = (c == null ? new TreeSet<>() : new TreeSet<>(c));
			int startMessageCount = cloneTreeSet.size();
			int endMessageCount = startMessageCount;

			log.debug("Processing {} pending updates for patient with ICN {}", cloneTreeSet.size(), patientICN);
			
			//use TemplateTransactionCallback so that we can get the remaining set as return value - 
			//if the item set was processed we... 
			//	1. remove the set (if all items are processed) -or- 
			//	2. replace the set in the map with the remaining items
			try {
				TransactionTemplate transactionTemplate = new TransactionTemplate(tm);

				Collection<MVIMessageContainer> result = transactionTemplate.execute(getTransactionCallbackForPatientQueueProcessing(cloneTreeSet, honorReprocessDelay));

				// A null result leaves the map untouched with a count of 0; a failed pass throws
				// instead and is handled below.
				if (result == null) {
					log.trace("Items processed unsuccessfully, leaving set as is");
					processedCount = 0; //set did not change
				} else if (CollectionUtils.isEmpty(result)) {
					log.trace("Items processed successfully, removing set from map");
					map.remove(patientICN);
					processedCount = startMessageCount;
				} else {
					endMessageCount = result.size();
					log.trace("Items processed successfully, updating set in map");
					// Only the remaining messages are written back. The count is the number
					// removed, for example 5 at the start and 2 left gives 3.
					map.put(patientICN, new TreeSet<>(result));
					processedCount = startMessageCount - endMessageCount;
				}
			}
			catch (Exception e) {
				//transaction already rolledback...
				log.error("Error processing patient with ICN " + patientICN, e);
				//delay reprocessing of the first unprocessed message in the patient queue
				try{
					// After an exception the map still holds the set as it was before this pass.
					// The first UNPROCESSED message gets nextProcess set
					// EXCEPTION_REPROCESS_HOURS_DELAY hours ahead, which blocks the whole queue
					// for that patient until then.
					SortedSet<MVIMessageContainer> patientMessages = map.get(patientICN);
					endMessageCount = patientMessages.size();
					if( patientMessages.size() > 0 ) {
						for (MVIMessageContainer msg : patientMessages) {
							if(msg.getStatus().equals(MVIMessageStatusType.UNPROCESSED))
							{
								msg.setNextProcess(ZonedDateTime.now().plusHours(EXCEPTION_REPROCESS_HOURS_DELAY));
								break;
							}
						}
						// The set is put back into the map so the new nextProcess value is stored.
						map.put(patientICN, patientMessages);
					}
				}catch (Exception ex) {
					log.error("Error while setting reprocess delay on a failed message for ICN " + patientICN, ex);
				}
				// The count is worked out from the map's size, which here usually equals the
				// starting size, so the result is often 0.
				processedCount = startMessageCount - endMessageCount;
			}
		} finally {
			log.debug("Unlocking patient with ICN {}", patientICN);
			// The lock is released in finally so a failure never leaves the patient's key locked.
			map.unlock(patientICN);
		} 
		
		return processedCount;
	}
	
	
	protected TransactionCallback<Collection<MVIMessageContainer>> getTransactionCallbackForPatientQueueProcessing(final SortedSet<MVIMessageContainer> items, final boolean honorReprocessDelay) {
		return new TransactionCallback<Collection<MVIMessageContainer>>() {
			public Collection<MVIMessageContainer> doInTransaction(TransactionStatus status) {
				log.debug("Execution item set: " + items.size() + " items.");
				int messageRemoved = 0;
				ZonedDateTime now = ZonedDateTime.now();
				List<String> processedMessages = new ArrayList<>();
				try {
					Iterator<MVIMessageContainer> it = items.iterator();
					while (it.hasNext()) {
						MVIMessageContainer m = it.next();
						log.info("{} : OrderSensitiveMVIPatientJobHelper about to process a queued a message for patient with ICN: {} message Control Id: {} message Timestamp: {}", new Object[]{Thread.currentThread(), m.getIcn(), m.getMessageControlId(), m.getTimestamp()});
						boolean remove = checkExpired(m, true);
						if (remove) {
							it.remove();
							messageRemoved++;
							// Once an expired message is dropped, the remaining set is returned at
							// once and the messages after it wait for the next run, so at most one
							// expired message is removed per pass.
							return items;
						}
						if (m.getStatus() == MVIMessageStatusType.PROCESSED) {
							// Processed messages stay in the set for more than
							// MESSAGE_RETENTION_MINUTES after their timestamp and are then
							// removed. The check uses whole minutes, so a message 2 min 59 s old
							// is still kept.
							if (Duration.between(m.getTimestamp(), now).toMinutes() > MESSAGE_RETENTION_MINUTES) { 
								it.remove(); //remove the message from the set 
								messageRemoved++;
								log.debug("***********Removed PROCESSED message of type {}", m.getType());
							}
							continue; //already processed message in the set carry on
						}

						// A message whose control id was already processed in this pass is treated
						// as a duplicate and removed without being handled again.
						if( processedMessages.contains(m.getMessageControlId())) {
							it.remove(); // remove the message from the set
							messageRemoved++;
							continue;
						}
						if (m.getNextProcess()!=null) {
							boolean bDelayTriggered = ZonedDateTime.now().isBefore(m.getNextProcess());
							if (bDelayTriggered && honorReprocessDelay) { //processing is still delayed
								// A delayed message blocks every later message for the patient,
								// which keeps the order of processing. Passing honorReprocessDelay
								// = false ignores the delay.
								break;
							}
						}
						m.setNextProcess(null);  //reset the nextProcess

						log.debug("\tmessage: {}", m);

						if (HL7MessageType.ADTA24.getName().equals(m.getType())) {
							OrderSensitiveMVIPatientJobHelper.this.updatesService.processPatientLinkUnlink(m);
						} else if (HL7MessageType.ADTA43.getName().equals(m.getType())) {
							OrderSensitiveMVIPatientJobHelper.this.updatesService.processPatientMove(m);
						} else if (HL7MessageType.ADTA31.getName().equals(m.getType())) {
							OrderSensitiveMVIPatientJobHelper.this.updatesService.processDemographicUpdates(m);
						} else if (HL7MessageType.MFNM05.getName().equals(m.getType())) {
							OrderSensitiveMVIPatientJobHelper.this.updatesService.processPatientMTFListUpdate(m);
						}
						
						// The update service sets nextProcess again when a message has to be
						// retried. A null value here means the message was handled.
						if (m.getNextProcess() == null) {
							processedMessages.add(m.getMessageControlId());
							m.setStatus(MVIMessageStatusType.PROCESSED);
						} else {
							remove = checkExpired(m, false);
							if (!remove) {
								m.setStatus(MVIMessageStatusType.UNPROCESSED);
								// A failed message that has not expired stays UNPROCESSED and
								// stops the pass, so later messages are not run ahead of it.
								break;
							}
							it.remove();
							messageRemoved++;
						}
					}
				} //unlocking the map key is handled by caller ... 
				catch (Throwable t) {
					// Any throwable rolls the work back. If nothing was processed but messages
					// were removed, the trimmed set is returned so the removals are still written
					// to the map. Otherwise it is thrown on, so the caller logs it, leaves the map
					// unchanged and delays the failed message.
					status.setRollbackOnly();
					if (processedMessages.size() == 0)
						if (messageRemoved > 0)
							return items;
					throw t;
				}
				return items;
			}

			private boolean checkExpired(MVIMessageContainer m, boolean preCheck) {
				if (messageTimeToLeaveSec > 0) {
					ZonedDateTime now = ZonedDateTime.now();
					ZonedDateTime messageCreated = m.getTimestamp();
					// The check before processing uses twice the time to live, and the check after
					// a failed attempt uses the plain value. With messageTimeToLeaveSec = 300, a
					// message is dropped up front only once it is older than 600 seconds, but it
					// is dropped after a failed attempt once it is older than 300 seconds.
					ZonedDateTime messageLifeCutoff = now.minusSeconds(preCheck? 2*messageTimeToLeaveSec : messageTimeToLeaveSec);
					if (messageCreated.isBefore(messageLifeCutoff)) {
						log.info("{} : OrderSensitiveMVIPatientJobHelper about to drop expired message for patient with ICN: {} message Control Id: {} message Timestamp: {}", new Object[]{Thread.currentThread(), m.getIcn(), m.getMessageControlId(), m.getTimestamp()});
						return true;
					}
				}
				return false;
			}
		};
	}
	
	protected  TransactionCallback<MVIMessageContainer> getTransactionCallbackForUnqueuedMessageProcessing(final MVIMessageContainer m) {
		return new TransactionCallback<MVIMessageContainer>() {
			public MVIMessageContainer doInTransaction(TransactionStatus status) {
				log.debug("Execution item :");
				
				log.info("{} : MVIPatientInboundProcessorJob about to process an unqueued message for patient with ICN: {} message Control Id: {} message Timestamp: {}", new Object[]{Thread.currentThread(), m.getIcn(), m.getMessageControlId(), m.getTimestamp()});
				m.setNextProcess(null);  //reset the nextProcess
				log.debug("\tmessage: {}", m);

              if (HL7MessageType.ADTA24.getName().equals(m.getType())) {
					OrderSensitiveMVIPatientJobHelper.this.updatesService.processPatientLinkUnlink(m);
				} else if (HL7MessageType.ADTA43.getName().equals(m.getType())) {
					OrderSensitiveMVIPatientJobHelper.this.updatesService.processPatientMove(m);
				} else if (HL7MessageType.ADTA31.getName().equals(m.getType())) {
					OrderSensitiveMVIPatientJobHelper.this.updatesService.processDemographicUpdates(m);
				} else if (HL7MessageType.MFNM05.getName().equals(m.getType())) {
					OrderSensitiveMVIPatientJobHelper.this.updatesService.processPatientMTFListUpdate(m);
				} 
				// A non-null nextProcess after the service call means the message is retried
				// later, so it is marked UNPROCESSED.
				if (m.getNextProcess() != null) {
					m.setStatus(MVIMessageStatusType.UNPROCESSED);
				} else {
					m.setStatus(MVIMessageStatusType.PROCESSED);
				}
				return m;
			}
		};
	}
	
	
	/**
	 * Processes a single message in its own transaction, without going through the patient queue.
	 * @return <code>MVIMessageContainer</code> the processed message
	 */
	public MVIMessageContainer processUnqueuedMessageInTransaction(MVIMessageContainer m)  {
		TransactionTemplate transactionTemplate = new TransactionTemplate(tm);
		return transactionTemplate.execute(getTransactionCallbackForUnqueuedMessageProcessing(m));
	}
}
