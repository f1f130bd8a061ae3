/*
 * Serializable holder for one inbound MVI message. It carries the raw and parsed text, the patient
 * ICN, the control id, the type, the status, the receipt time and an optional earliest processing
 * time. Instances compare by timestamp, then control id, so a sorted collection returns the oldest
 * messages first.
 */
package gov.va.med.pcmm.model.mvi.transfer;

import gov.va.med.pcmm.model.mvi.MVIMessageStatusType;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.Comparator;

/**
 * An inbound MVI message queued for a patient; ordered by timestamp, then message control id.
 */
public class MVIMessageContainer implements Serializable, Comparable<MVIMessageContainer> {
	/**
	 * Java serialization checks this value, so a stream written with a different value is refused
	 * on reading.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A null timestamp or control id sorts last. Example: 10:00 with id B comes before 10:05 with
	 * id A. The result is 0 only when both keys match, and a sorted set keeps just one of such
	 * messages.
	 */
	private static final Comparator<MVIMessageContainer> ORDER = Comparator
			.comparing(MVIMessageContainer::getTimestamp, Comparator.nullsLast(Comparator.naturalOrder()))
			.thenComparing(MVIMessageContainer::getMessageControlId, Comparator.nullsLast(Comparator.naturalOrder()));

	private String payload;
	private String originalMessage;
	private String icn;
	private String messageControlId;
	/** The HL7 message type name, such as ADT^A31. */
	private String type;
	/**
	 * New containers start as UNPROCESSED.
	 */
	private MVIMessageStatusType status = MVIMessageStatusType.UNPROCESSED;
	private ZonedDateTime timestamp;
	/** When set, the message is not processed before this time. */
	private ZonedDateTime nextProcess;

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getOriginalMessage() {
		return originalMessage;
	}

	public void setOriginalMessage(String originalMessage) {
		this.originalMessage = originalMessage;
	}

	public String getIcn() {
		return icn;
	}

	public void setIcn(String icn) {
		this.icn = icn;
	}

	public String getMessageControlId() {
		return messageControlId;
	}

	public void setMessageControlId(String messageControlId) {
		this.messageControlId = messageControlId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public MVIMessageStatusType getStatus() {
		return status;
	}

	public void setStatus(MVIMessageStatusType status) {
		this.status = status;
	}

	public ZonedDateTime getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(ZonedDateTime timestamp) {
		this.timestamp = timestamp;
	}

	public ZonedDateTime getNextProcess() {
		return nextProcess;
	}

	public void setNextProcess(ZonedDateTime nextProcess) {
		this.nextProcess = nextProcess;
	}

	@Override
	public int compareTo(MVIMessageContainer o) {
		return ORDER.compare(this, o);
	}

	@Override
	public String toString() {
		// Produces text such as "ADT^A31 <control id> for <icn> at <timestamp> (UNPROCESSED)";
		// unset fields print as null.
		return type + " " + messageControlId + " for " + icn + " at " + timestamp + " (" + status + ")";
	}
}
