/*
 * Associations of a job execution result a query may fetch-join.
 */
package gov.va.med.pcmm.persistence.queryCustomization.fieldTypes;

public enum JobExecutionResultAssociationFieldType {
	INITIATOR, TYPE, REFERENCE_INSTITUTION
}
