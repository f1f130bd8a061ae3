/*
 * Drains per-patient queues of inbound MVI messages, kept in a clustered Hazelcast map keyed by
 * ICN, and exposes JMX operations to inspect, trim, empty or hand-run those queues. The scheduled
 * run takes a sorted snapshot of the keys and hands up to a batch of them to
 * OrderSensitiveMVIPatientJobHelper. It takes them in rotating order tracked by lastQueuedICN and
 * blocks until their futures complete. Each internal operation first calls login with the job user
 * and fetches the map from clusterOpsUnattendedOnly. The get, remove and test-queue operations
 * take the per-key lock with tryLock, give up at once if it is held, and unlock in finally. Queues
 * are never edited in place here: a copy is changed and put back, or the key is removed.
 */
package gov.va.med.pcmm.service.scheduledJobs;

import com.hazelcast.core.IMap;

import gov.va.med.pcmm.model.mvi.transfer.MVIMessageContainer;
import gov.va.med.pcmm.service.cluster.ClusterObjectType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Profile({"default", "unattended"})
@ManagedResource
public class MVIPatientInboundProcessorJob extends AbstractPCMMScheduledJob
{
	private static final Logger log = LoggerFactory.getLogger(MVIPatientInboundProcessorJob.class);
	
	// User passed to login by the JMX entry points and the scheduled run, and to the helper as the
	// processing user.
	public static final String JOB_USER = "PCMM_MVIPatProcessor";
	
	// Checked at the start of each scheduled run and each manual queue run. The JMX setter can
	// change it at runtime, which affects only runs that start afterward.
	@Value("${scheduledJobs.mviPatientInboundProcessing.enabled}")
	private boolean mviPatientInboundProcessingEnabled; 
	
	// A value of zero or less, or one at least as large as the number of queues, means every queue
	// is handed on in a run.
	@Value("${scheduledJobs.mviPatientInboundProcessing.batchSize}")
	private int mviPatientInboundProcessingBatchSize;
	
	@Autowired
	OrderSensitiveMVIPatientJobHelper orderSensitiveMVIPatientJobHelper;
	
	// the last ICN handed to the helper, so the next batch starts after it
	private String lastQueuedICN = "";
	
	// Cluster map holding one sorted message set per ICN; every operation in this class reads the
	// map named here.
	protected ClusterObjectType getMapName()
	{
		return ClusterObjectType.PATIENT_INBOUND_MESSAGES_MAP;
	}
	
	@ManagedOperation(description="Remove incoming MVI message")
	public String removeMVIMessage(String icn, String messageControlId)
	{
		return removeMVIMessageInternal(JOB_USER, icn, messageControlId);
	}
	
	@ManagedOperation(description="Remove incoming MVI queue")
	public String removeMVIQueue(String icn)
	{
		return removeMVIQueueInternal(JOB_USER, icn);
	}

	@ManagedOperation(description="Get MVI messages for ICN")
	public Collection<MVIMessageContainer> getMVIMessages(String icn)
	{
		return getMVIMessagesInternal(JOB_USER, icn);
	}
	
	// Counts by copying the queue, so a missing or locked queue reports 0 rather than an error.
	@ManagedOperation(description="Get MVI message count for ICN")
	public int getMVIMessageCount(String icn)
	{
		return getMVIMessagesInternal(JOB_USER, icn).size();
	}
	
	@ManagedOperation(description="Get ICNs for queued messages")
	public String getMVIIcns()
	{
		return getMVIIcnsInternal(JOB_USER);
	}
	
	@ManagedOperation
	public String getMVIStats()
	{
		return getMVIStatsInternal(JOB_USER);
	}
	
	@ManagedOperation(description="Get queues number")
	public String getQueuesNumber()
	{
		return getQueuesNumberInternal(JOB_USER);
	}
	
	@ManagedOperation(description="Create test queue - DO NOT USE! This is developer function only!!!")
	public String createTestQueue()
	{
		return createTestQueueInternal(JOB_USER);
	}
	
	// Returns a fixed message and touches no data.
	@ManagedOperation(description="Nuke inbound MVI message queues in Hazelcast - DO NOT USE unless you ABSOLUTELY know what you are doing!!!")
	public String nukeMVIInboundData()
	{
		return "This call is disabled.";
	}
	
	@ManagedOperation(description="Empty inbound MVI message queues in Hazelcast - DO NOT USE unless you ABSOLUTELY know what you are doing!!!")
	public String emptyMVIInboundData()
	{
		return emptyDataInternal(JOB_USER);
	}
	
	@ManagedOperation
	public boolean isMviPatientInboundProcessingEnabled()
	{
		return mviPatientInboundProcessingEnabled;
	}
	
	@ManagedOperation
	public void setMviPatientInboundProcessingEnabled(
			boolean mviPatientInboundProcessingEnabled)
	{
		this.mviPatientInboundProcessingEnabled = mviPatientInboundProcessingEnabled;
	}

	// Because runInternal waits for its whole batch, the fixed delay counts from when that batch
	// finishes, so scheduled runs on this instance do not overlap. It can also be started by hand
	// through JMX.
	@ManagedOperation
	@Scheduled(initialDelayString="${scheduledJobs.startupDelayMillis}", fixedDelayString="${scheduledJobs.mviPatientInboundProcessor.fixedDelay}")
	public void run() throws ExecutionException
	{
		if (mviPatientInboundProcessingEnabled)
		{
			runInternal(JOB_USER);
		}
	}
	
	// Processes one queue in the calling thread and reports the outcome as text instead of
	// throwing.
	@ManagedOperation
	public String runQueueProcessing(String icn)
	{
		if (mviPatientInboundProcessingEnabled)
		{
			return runQueueProcessingInternal(icn);
		} else
		{
			return "Processing disabled.";
		}
	}
		
	protected String getMVIStatsInternal(String user)
	{
		login(user);
		IMap<String, SortedSet<MVIMessageContainer>> map = clusterOpsUnattendedOnly.getMap(getMapName().getName());
		
		long queuesTotal = 0;
		long queuesSkipped = 0;
		long messages = 0;
		
		// Walks the live key set without a snapshot.
		for (String icn : map.keySet())
		{
			queuesTotal++;
			// tryLock returns at once instead of waiting. A queue counts as skipped when its lock
			// is held elsewhere or reading it throws, e.g. when get returns null for a vanished
			// key, and its messages are then left out of the total.
			if (!map.tryLock(icn)) 
			{
				queuesSkipped++;
				continue;
			}
			try
			{
				SortedSet<MVIMessageContainer> c = map.get(icn);
				messages += c.size();
			} catch(Exception e) 
			{
				queuesSkipped++;
			} finally
			{
				map.unlock(icn);
			}
		}
		
		return "Queues total:" + queuesTotal +
				", Queues skipped: " + queuesSkipped +
				", Messages counted: " + messages
				;
	}
	
	protected Collection<MVIMessageContainer> getMVIMessagesInternal(String user, String icn)
	{
		Collection<MVIMessageContainer> result = new ArrayList<MVIMessageContainer>();
		login(user);
		IMap<String, SortedSet<MVIMessageContainer>> map = clusterOpsUnattendedOnly.getMap(getMapName().getName());
		
		// A sorted copy of the keys is used only to test presence, so a missing ICN returns the
		// empty list without taking a lock.
		Set<String> keySet = new TreeSet<String>(map.keySet()); 
		if (!keySet.contains(icn)) 
		{
			log.debug("Retrieving MVI Messages for ICN={} failed - queue is not found.", icn);
			return result;
		}
		log.debug("Attempting lock for patient with ICN {}", icn);
		if (!map.tryLock(icn)) 
		{
			log.debug("Retrieving MVI Messages for ICN={} failed - could not lock queue for ICN.", icn);
			return result;
		}
		try
		{
			SortedSet<MVIMessageContainer> c = map.get(icn);
			// Elements are copied into a new list in the set's sort order; if get returned null,
			// the exception is logged and the list stays empty.
			result.addAll(c);
		} catch(Exception e) 
		{
			log.error("Retrieving MVI Message for ICN=" + icn + " failed - " + e.getMessage(), e);
		} finally
		{
			map.unlock(icn);
		}
		return result;
	}
	
	protected String getMVIIcnsInternal(String user)
	{
		login(user);
		IMap<String, SortedSet<MVIMessageContainer>> map = clusterOpsUnattendedOnly.getMap(getMapName().getName());
		
		StringBuffer sb = new StringBuffer("[");
		List<Object[]> sortedIcnList = new ArrayList<Object[]>();
		
		// Reads each queue without locking.
		for (String icn : map.keySet())
		{
			SortedSet<MVIMessageContainer> queue = map.get(icn);
			// A queue removed since the keys were listed is left out too.
			if (queue == null) { continue; }
			try
			{
				// first() on an empty set throws NoSuchElementException, which is caught so that
				// ICN is left out.
				MVIMessageContainer firstMessageContainer = queue.first();
				if (firstMessageContainer == null) { continue; }
				sortedIcnList.add(new Object[] {icn, firstMessageContainer.getTimestamp()});
			} catch(NoSuchElementException e) {}
		}
		// Orders ICNs oldest first by the timestamp of each queue's first message; the text looks
		// like [[icnA,time],[icnB,time]], or [] when no queue qualifies.
		sortedIcnList.sort(new Comparator<Object[]>()
		{
			@Override
			public int compare(Object[] o1, Object[] o2)
			{
				ZonedDateTime t1 = (ZonedDateTime)o1[1];
				ZonedDateTime t2 = (ZonedDateTime)o2[1];
				
				if (t2 == null) return -1;
				if (t1 == null) return 1;
				
				return t1.compareTo(t2);
			}
		});
		
		for (Object[] arr : sortedIcnList)
		{
			sb.append("[").append(arr[0])
			.append(",").append(arr[1].toString()).append("],");
		}
		
		if (!sortedIcnList.isEmpty())
		{
			sb.deleteCharAt(sb.length() - 1); //last comma
		}
		sb.append("]");
		return sb.toString();
	}
	
	protected String getQueuesNumberInternal(String user)
	{
		login(user);
		IMap<String, SortedSet<MVIMessageContainer>> map = clusterOpsUnattendedOnly.getMap(getMapName().getName());
		
		Set<String> keySet = new TreeSet<String>(map.keySet());
		
		return String.valueOf(keySet.size());
	}
	
	protected String removeMVIMessageInternal(String user, String icn, String messageControlId)
	{
		login(user);
		IMap<String, SortedSet<MVIMessageContainer>> map = clusterOpsUnattendedOnly.getMap(getMapName().getName());
		
		Set<String> keySet = new TreeSet<String>(map.keySet()); 
		if (!keySet.contains(icn)) 
		{
			log.debug("Removing MVI Message for ICN={} ID={} failed - queue is not found.", icn, messageControlId);
			return "failed - queue is not found";
		}
		log.debug("Attempting lock for patient with ICN {}", icn);
		if (!map.tryLock(icn)) 
		{
			log.debug("Removing MVI Message for ICN={} ID={} failed - could not lock queue for ICN.", icn, messageControlId);
			return "failed - could not lock queue for ICN";
		}
		try
		{
			SortedSet<MVIMessageContainer> c = map.get(icn);
			boolean found = false;
			
			// Hazelcast hands back a copy of the stored value, so the set is copied, edited and
			// written back with put; editing c alone would leave the map unchanged.
			SortedSet<MVIMessageContainer> clone = (c == null ?
					new TreeSet<>()
							: new TreeSet<>(c));
			
			Iterator<MVIMessageContainer> iter = clone.iterator();
			while (iter.hasNext())
			{
				MVIMessageContainer m = iter.next();
				// Every message matching both the control id and the ICN is dropped, not just the
				// first.
				if (messageControlId.equals(m.getMessageControlId())
						&& icn.equals(m.getIcn()))
				{
					iter.remove();
					found = true;
				}
			}
			
			if (found)
			{
				// A queue left empty is removed outright, so no empty set stays under the key.
				if(CollectionUtils.isEmpty(clone)) {
					map.remove(icn);
				} else {
					map.put(icn, new TreeSet<>(clone));
				}
				
				log.debug("Removing MVI Message for ICN={} ID={} - SUCCESS.", icn, messageControlId);
				return "SUCCESS";
			} else
			{
				log.debug("Removing MVI Message for ICN={} ID={} failed - could not find message.", icn, messageControlId);
				return "failed - could not find message";
			}
		} catch(Exception e) 
		{
			log.error("Removing MVI Message for ICN=" + icn + " ID=" + messageControlId + " failed - " + e.getMessage(), e);
			return "failed - " + e.getMessage(); 
		} finally
		{
			// Unlock runs on every exit after a successful tryLock, including the return
			// statements and caught exceptions above.
			map.unlock(icn);
		}
	}
	
	// Same presence check and lock steps as single-message removal, but the whole entry for the
	// ICN is deleted.
	protected String removeMVIQueueInternal(String user, String icn)
	{
		login(user);
		IMap<String, SortedSet<MVIMessageContainer>> map = clusterOpsUnattendedOnly.getMap(getMapName().getName());
		
		Set<String> keySet = new TreeSet<String>(map.keySet()); 
		if (!keySet.contains(icn)) 
		{
			log.debug("Removing MVI Queue for ICN={} failed - queue is not found.", icn);
			return "failed - queue is not found";
		}
		log.debug("Attempting lock for patient with ICN {}", icn);
		if (!map.tryLock(icn)) 
		{
			log.debug("Removing MVI Queue for ICN={} failed - could not lock queue for ICN.", icn);
			return "failed - could not lock queue for ICN";
		}
		try
		{
			map.remove(icn);
			log.debug("Removing MVI Queue for ICN={} - SUCCESS.", icn);
			return "SUCCESS";
		} catch(Exception e) 
		{
			log.error("Removing MVI Message for ICN=" + icn + " failed - " + e.getMessage(), e);
			return "failed - " + e.getMessage(); 
		} finally
		{
			map.unlock(icn);
		}
	}
	
	protected String createTestQueueInternal(String user)
	{
		login(user);
		// The key comes from the clock, so each call normally makes a new queue; two calls in the
		// same millisecond would share one.
		String icn = "TEST" + System.currentTimeMillis();
		IMap<String, SortedSet<MVIMessageContainer>> map = clusterOpsUnattendedOnly.getMap(getMapName().getName());
		
		log.debug("Attempting lock for patient with ICN {}", icn);
		if (!map.tryLock(icn)) 
		{
			return "failed - could not lock queue for ICN " + icn;
		}
		try
		{
			// nextInt(9) gives 0 to 8, so randomNum runs from 2 to 10 and the sleep lasts 20 to
			// 100 ms while the lock is held.
			int minimum = 2;
			int maximum = 10;
			Random rn = new Random();
			int n = maximum - minimum + 1;
			int i = rn.nextInt(n);
			int randomNum =  minimum + i;
			Thread.sleep(randomNum * 10);
			for (int j = 0; j < randomNum; j++)
			{
				// Each message is added by a fresh get, copy and put, so the map is rewritten once
				// per message. How many messages end up in the set depends on how
				// MVIMessageContainer orders these nearly identical entries.
				SortedSet<MVIMessageContainer> c = map.get(icn); 
				
				SortedSet<MVIMessageContainer> clone = (c == null ?
						new TreeSet<>()
								: new TreeSet<>(c));
				MVIMessageContainer mc = new MVIMessageContainer();
				mc.setPayload("Test payload!");
				mc.setIcn(icn);
				mc.setMessageControlId(icn);
				mc.setNextProcess(ZonedDateTime.now().plusDays(1));
				mc.setTimestamp(ZonedDateTime.now().minusMinutes(10));
				mc.setOriginalMessage("Hello!");
				mc.setType("UNPROCESSED");
				clone.add(mc);
				map.put(icn, new TreeSet<>(clone));
			}
			
			return "SUCCESS";
		} catch(Exception e) 
		{
			return "failed - " + e.getMessage();
		} finally
		{
			map.unlock(icn);
		}
	}
	
	protected void runInternal(String user) throws ExecutionException
	{
		log.debug("Running scheduled job {}", getClass().getSimpleName());
		login(user);
		
		IMap<String, SortedSet<MVIMessageContainer>> map = clusterOpsUnattendedOnly.getMap(getMapName().getName());
		
		TreeSet<String> localKeySet = new TreeSet<String>(map.keySet());

		// The batch is the key count, cut to the configured size when that is positive and
		// smaller. For example, 50 keys with a setting of 20 gives 20, and with 0 gives 50.
		int batchSize = localKeySet.size();
		
		if (mviPatientInboundProcessingBatchSize > 0 && 
				mviPatientInboundProcessingBatchSize < localKeySet.size())
		{	
			batchSize = mviPatientInboundProcessingBatchSize;
		}
		
		List<Future<Integer>> results = new ArrayList<Future<Integer>>(batchSize);
		
		//each patient queue is handed to the helper, which processes it asynchronously; the ICNs are
		//taken in turn from after the last one handed on, so queues that wait for a retry do not
		//keep the later queues out of every batch
		List<String> icns = new ArrayList<String>(localKeySet);
		// headSet(lastQueuedICN, true) counts the keys up to and including the last one handed on,
		// and rotating left by that count puts the next larger key first. Keys A,B,C,D with last B
		// rotate to C,D,A,B, so a batch of 2 takes C and D. The next run, with last D, rotates by
		// 4 and starts again at A. This works even when the last ICN is no longer a key.
		Collections.rotate(icns, -localKeySet.headSet(lastQueuedICN, true).size());
		for (String patientICN : icns)
		{
			Future<Integer> patientResult = orderSensitiveMVIPatientJobHelper.processSingleQueue(map, JOB_USER, patientICN);
			results.add(patientResult);
			// Updated as each ICN is handed on, so if a later hand-off throws, the next run
			// resumes after the last one queued.
			lastQueuedICN = patientICN;
			if (results.size() >= batchSize) break;
		}
		
		try
		{
			// Futures are awaited in hand-off order. An ExecutionException from any of them leaves
			// the method at once, without waiting for or cancelling the rest, and propagates out
			// of run.
			for (Future<Integer> r : results)
			{
				r.get();
			}
		} catch(InterruptedException e)
		{
			// On interrupt, restores the interrupted flag and cancels the queues that have not
			// finished.
			Thread.currentThread().interrupt();
			for (Future<Integer> r : results)
			{
				if (! r.isDone())
				{
					r.cancel(true);
				}
			}
		}
	}
	
	protected String nukeMVIDataInternal(String user)
	{
		login(user);
		
		IMap<String, SortedSet<MVIMessageContainer>> map = clusterOpsUnattendedOnly.getMap(getMapName().getName());
		
		Set<String> keySet = new TreeSet<String>(map.keySet());
		
		long nuked = 0;
		long skipped = 0;
		long errored = 0;
		long total = keySet.size();
		
		for (String key : keySet)
		{ 
			try
			{
				map.delete(key);
				nuked++;
			} catch (Throwable t)
			{
				errored++;
				log.error("Error nuking queue for ICN=" + key, t);
			} 
			map.clear();
			map.destroy();
		}
		
		return "Total queues=" + total +
				", nuked=" + nuked +
				", skipped=" + skipped +
				", errored=" + errored + "."
				;
	}
	
	protected String emptyDataInternal(String user)
	{
		login(user);
		
		IMap<String, SortedSet<MVIMessageContainer>> map = clusterOpsUnattendedOnly.getMap(getMapName().getName());
		
		Set<String> keySet = new TreeSet<String>(map.keySet());
		
		long removed = 0;
		long skipped = 0;
		long errored = 0;
		long total = keySet.size();
		
		// Works from a sorted snapshot of the keys. A failed delete is logged and counted as
		// errored and does not stop the loop.
		for (String key : keySet)
		{ 
			try
			{
				map.delete(key);
				removed++;
			} catch (Throwable t)
			{
				errored++;
				log.error("Error removing queue for ICN=" + key, t);
			} 
			map.clear();
		}
		
		return "Total queues=" + total +
				", nuked=" + removed +
				", skipped=" + skipped +
				", errored=" + errored + "."
				;
	}
	
	protected String runQueueProcessingInternal(String icn)
	{
		login(JOB_USER);
		
		IMap<String, SortedSet<MVIMessageContainer>> map = clusterOpsUnattendedOnly.getMap(getMapName().getName());
		
		Set<String> localKeySet = new TreeSet<String>(map.keySet());
		
		// Only keys present at the time of the call are processed; no lock is taken here.
		if (!localKeySet.contains(icn)) return "Queue with icn=\"" + icn + "\" was not found."; 	
		try
		{
				// Calls the helper's processing directly and synchronously, unlike the scheduled
				// run's future-returning call. Any Throwable comes back as its message followed by
				// the full stack trace text.
				int patientResult = orderSensitiveMVIPatientJobHelper.processSingleQueueImpl(map, JOB_USER, icn, false);
				return patientResult + " was processed."; 	
		} catch (Throwable t) 
		{
			return t.getMessage() + ExceptionUtils.getFullStackTrace(t);
		}
	}
}
