/*
 * Whether a queued MVI message has been processed yet.
 */
package gov.va.med.pcmm.model.mvi;

public enum MVIMessageStatusType {
	PROCESSED, UNPROCESSED
}
