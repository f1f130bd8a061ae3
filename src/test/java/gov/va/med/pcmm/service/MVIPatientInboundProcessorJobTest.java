/*
 * Drives the inbound MVI job and its order-sensitive helper through queues the test writes
 * straight into a Hazelcast map, keyed by ICN and holding a TreeSet of messages each. The message
 * helper builds payloads with an MSH line and a PID line whose numbered fields the caller sets.
 * Processing is then started by job.run, runQueueProcessing or helper.processSingleQueueImpl, and
 * its effect is read back through jdbc from the patient, vista_patient and institution tables. The
 * tests cover the JMX management operations, the identity updates made by several message types,
 * and the queue rules for delays, duplicates, expiry, unknown patients and bad field values.
 */
package gov.va.med.pcmm.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;

import gov.va.med.pcmm.model.mvi.MVIMessageStatusType;
import gov.va.med.pcmm.model.mvi.transfer.MVIMessageContainer;
import gov.va.med.pcmm.service.cluster.ClusterObjectType;
import gov.va.med.pcmm.service.scheduledJobs.MVIPatientInboundProcessorJob;
import gov.va.med.pcmm.service.scheduledJobs.OrderSensitiveMVIPatientJobHelper;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.util.ReflectionTestUtils;
import gov.va.med.pcmm.ServiceTest;


class MVIPatientInboundProcessorJobTest extends ServiceTest {
	@Autowired MVIPatientInboundProcessorJob job;
	@Autowired OrderSensitiveMVIPatientJobHelper helper;
	@Autowired @Qualifier("pcmmHazelcastInstanceUnattendedOnly") HazelcastInstance hazelcast;
	@Autowired MBeanServer mbeanServer;

	/**
	 * Each queue is a TreeSet, so messages are held in MVIMessageContainer's own ordering.
	 * Messages that compare as equal collapse into one.
	 */
	private IMap<String, SortedSet<MVIMessageContainer>> map() {
		return hazelcast.getMap(ClusterObjectType.PATIENT_INBOUND_MESSAGES_MAP.getName());
	}

	/** A message whose PID segment has the given fields (number, value, ...), plus extra segments. */
	private static MVIMessageContainer message(String icn, String type, String id, int minutesAgo, Object[] pid, String... segments) {
		// There are 30 slots, all blank, so the joined PID line always has 29 separators. The pid
		// array alternates field number and value, e.g. { 5, "Smith^X" } sets fields[5]. A field
		// number of 30 or more, or an odd-length array, throws.
		String[] fields = new String[30];
		Arrays.fill(fields, "");
		fields[0] = "PID";
		for (int i = 0; i < pid.length; i += 2) fields[(Integer) pid[i]] = (String) pid[i + 1];
		MVIMessageContainer m = new MVIMessageContainer();
		m.setIcn(icn);
		m.setType(type);
		m.setMessageControlId(id);
		// The timestamp is relative to now, so minutesAgo sets the order within a queue and the
		// message's age. At 180 minutes, the queueRules test treats a message as expired.
		m.setTimestamp(ZonedDateTime.now().minusMinutes(minutesAgo));
		// The payload is the MSH line, a carriage return, the PID line, a newline, then the extra
		// segments joined by carriage returns. With no extra segments it ends in the newline.
		m.setPayload("MSH|^~\\&|MVI\r" + String.join("|", fields) + "\n" + String.join("\r", segments));
		return m;
	}

	private static MVIMessageContainer rename(String icn, String id, int minutesAgo, String lastName) {
		// Only PID-5 is set. The processingUpdatesIdentities test shows "last^first^middle" order,
		// so only the last name is of interest here.
		return message(icn, "ADT^A31", id, minutesAgo, new Object[] { 5, lastName + "^X" });
	}

	private void queue(MVIMessageContainer... messages) {
		// Replaces any queue already stored under the first message's ICN. All messages passed are
		// assumed to share that ICN.
		map().put(messages[0].getIcn(), new TreeSet<>(Arrays.asList(messages)));
	}

	/**
	 * Gives "station/dfn" pairs sorted by station and comma-joined, e.g. "600/41,800/77". It gives
	 * null when the patient has no VistA record, because listagg over no rows is null.
	 */
	private String records(long patientId) {
		return jdbc.queryForObject("select listagg(i.station_number || '/' || vp.dfn, ',') within group (order by i.station_number) "
				+ "from vista_patient vp join institution i on i.id = vp.institution_id where vp.patient_id = ?", String.class, patientId);
	}

	private String lastName(long patientId) {
		return jdbc.queryForObject("select last_name from patient where id = ?", String.class, patientId);
	}

	@Test
	void queueOperationsOverJmx() throws Exception {
		// Emptying the map first leaves exactly one queue after createTestQueue, which the ICN and
		// count checks below rely on. The MBean query takes the first name registered in that
		// domain.
		job.emptyMVIInboundData();
		ObjectName name = mbeanServer.queryNames(new ObjectName("gov.va.med.pcmm.service.scheduledJobs:*"), null).iterator().next();
		assertThat(mbeanServer.invoke(name, "createTestQueue", null, null)).isEqualTo("SUCCESS");
		String icn = map().keySet().iterator().next();
		int count = job.getMVIMessageCount(icn);
		// The test queue holds between 2 and 10 messages, and the count operation must agree with
		// the message listing.
		assertThat(count).isBetween(2, 10).isEqualTo(job.getMVIMessages(icn).size());
		assertThat(job.getQueuesNumber()).isEqualTo("1");
		assertThat(job.getMVIIcns()).startsWith("[[" + icn + ",");
		assertThat(job.getMVIStats()).isEqualTo("Queues total:1, Queues skipped: 0, Messages counted: " + count);
		assertThat(job.removeMVIMessage(icn, "other")).isEqualTo("failed - could not find message");
		// Removing by an unknown id fails. Removing with the ICN as the id succeeds and leaves no
		// queue at all.
		assertThat(job.removeMVIMessage(icn, icn)).isEqualTo("SUCCESS");
		assertThat(job.getQueuesNumber()).isEqualTo("0");
		job.createTestQueue();
		String second = map().keySet().iterator().next();
		assertThat(job.removeMVIQueue(second)).isEqualTo("SUCCESS");
		assertThat(job.removeMVIQueue(second)).isEqualTo("failed - queue is not found");
		job.createTestQueue();
		// nukeMVIInboundData is switched off. emptyMVIInboundData is the one that clears the map
		// and reports the counts.
		assertThat(job.nukeMVIInboundData()).isEqualTo("This call is disabled.");
		assertThat(job.emptyMVIInboundData()).startsWith("Total queues=1, nuked=1");
		assertThat(job.getQueuesNumber()).isEqualTo("0");
		// The flag is set back to true afterwards, because the autowired job keeps it and later
		// tests would otherwise find processing disabled.
		job.setMviPatientInboundProcessingEnabled(false);
		assertThat(job.runQueueProcessing("any")).isEqualTo("Processing disabled.");
		job.setMviPatientInboundProcessingEnabled(true);
	}

	@Test
	void processingUpdatesIdentities() throws Exception {
		// The A31 sets PID fields 5 (name), 7 (birth date yyyyMMdd), 8 (gender), 13 (phone), 19
		// (SSN) and 29 (date of death). The A43 with an MRG segment naming ICN 1000000012V1 is
		// expected to leave 1012 with no VistA record and 1010 with 800/42.
		queue(message("1000000010V1", "ADT^A31", "A", 5, new Object[] { 5, "New^Given^M", 7, "19600304", 8, "F",
				13, "555-1234", 19, "123456789", 29, "20240101" }),
				message("1000000010V1", "ADT^A43", "B", 4, new Object[0], "MRG|1000000012V1"));
		// PID-3 lists station identifiers in "dfn^^^station" form, repeated with "~". The M05 is
		// expected to add 800/77 next to the 600/41 record.
		queue(message("1000000011V1", "ADT^A24", "C", 5, new Object[] { 3, "41^^^600" }),
				message("1000000011V1", "MFN^M05", "D", 4, new Object[] { 3, "41^^^600~77^^^800" }));
		// Per the assertion, the per-ICN call reports 0 here. The changes checked below come from
		// job.run().
		assertThat(job.runQueueProcessing("1000000010V1")).isEqualTo("0 was processed.");
		job.run();
		// The values come back in column order. String.valueOf turns dates into yyyy-MM-dd text
		// for the comparison.
		assertThat(jdbc.queryForMap("select last_name, first_name, middle_name, date_of_birth, gender, phone, ssn, date_of_death "
				+ "from patient where id = 1010").values()).extracting(String::valueOf)
				.containsExactly("New", "Given", "M", "1960-03-04", "F", "555-1234", "123456789", "2024-01-01");
		assertThat(records(1010)).isEqualTo("800/42");
		assertThat(records(1011)).isEqualTo("600/41,800/77");
		assertThat(records(1012)).isNull();
		// A processed queue stays in the map, with every message marked PROCESSED.
		assertThat(map().get("1000000011V1")).extracting(MVIMessageContainer::getStatus)
				.containsOnly(MVIMessageStatusType.PROCESSED);

		// Applies a message without the map and returns it with its new status.
		MVIMessageContainer unqueued = helper.processUnqueuedMessageInTransaction(rename("1000000013V1", "E", 1, "Unqueued"));
		assertThat(unqueued.getStatus()).isEqualTo(MVIMessageStatusType.PROCESSED);
		assertThat(lastName(1013)).isEqualTo("Unqueued");

		map().clear();
		// This message is not due for an hour, so its queue must not hold up the other one.
		MVIMessageContainer waiting = rename("1000000012V1", "K", 2, "Waiting");
		waiting.setNextProcess(ZonedDateTime.now().plusHours(1));
		queue(waiting);
		queue(rename("1000000013V1", "L", 1, "Batched"));
		// With a batch size of 1 and two runs, the second queue must still be reached. The private
		// field is set back to 100 afterwards because the job bean is shared.
		ReflectionTestUtils.setField(job, "mviPatientInboundProcessingBatchSize", 1);
		job.run();
		job.run();
		ReflectionTestUtils.setField(job, "mviPatientInboundProcessingBatchSize", 100);
		assertThat(lastName(1013)).isEqualTo("Batched");
	}

	@Test
	void queueRules() {
		String icn = "1000000013V1";
		MVIMessageContainer delayed = rename(icn, "F", 5, "Delayed");
		delayed.setNextProcess(ZonedDateTime.now().plusHours(1));
		queue(delayed, rename(icn, "G", 4, "Later"));
		// A message not yet due blocks the whole queue: nothing is counted and the later rename is
		// not applied either.
		assertThat(helper.processSingleQueueImpl(map(), "test", icn)).isZero();
		assertThat(map().get(icn)).extracting(MVIMessageContainer::getStatus).containsOnly(MVIMessageStatusType.UNPROCESSED);
		assertThat(lastName(1013)).isNotEqualTo("Later");
		// With false as the fourth argument, the queue is expected to be applied despite the
		// pending delay.
		helper.processSingleQueueImpl(map(), "test", icn, false);
		assertThat(lastName(1013)).isEqualTo("Later");

		// These two messages share control id "H". Each call processes one. The duplicate does not
		// overwrite "First", and the ICN key is removed once the queue is drained.
		queue(rename(icn, "H", 5, "First"), rename(icn, "H", 4, "Duplicate"));
		assertThat(helper.processSingleQueueImpl(map(), "test", icn)).isEqualTo(1);
		assertThat(lastName(1013)).isEqualTo("First");
		assertThat(helper.processSingleQueueImpl(map(), "test", icn)).isEqualTo(1);
		assertThat(map().containsKey(icn)).isFalse();

		// A message 180 minutes old counts as processed but changes nothing, and its queue is
		// removed.
		queue(rename(icn, "I", 180, "Expired"));
		assertThat(helper.processSingleQueueImpl(map(), "test", icn)).isEqualTo(1);
		assertThat(map().containsKey(icn)).isFalse();
		assertThat(lastName(1013)).isEqualTo("First");

		// For an ICN with no patient, the message stays UNPROCESSED and is rescheduled for later.
		queue(rename("1000000099V1", "J", 1, "Nobody"));
		assertThat(helper.processSingleQueueImpl(map(), "test", "1000000099V1")).isZero();
		MVIMessageContainer unknown = map().get("1000000099V1").first();
		assertThat(unknown.getStatus()).isEqualTo(MVIMessageStatusType.UNPROCESSED);
		assertThat(unknown.getNextProcess()).isAfter(ZonedDateTime.now());

		// A month of 13 makes the birth date invalid. The message is not processed and is pushed
		// back by more than five hours.
		queue(message(icn, "ADT^A31", "K", 1, new Object[] { 7, "19601304" }));
		assertThat(helper.processSingleQueueImpl(map(), "test", icn)).isZero();
		assertThat(map().get(icn).first().getNextProcess()).isAfter(ZonedDateTime.now().plusHours(5));
	}
}
