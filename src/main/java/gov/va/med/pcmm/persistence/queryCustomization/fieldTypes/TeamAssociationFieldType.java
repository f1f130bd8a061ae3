/*
 * Team associations a query may fetch; the team query checks only CARE_TYPE.
 */
package gov.va.med.pcmm.persistence.queryCustomization.fieldTypes;

public enum TeamAssociationFieldType {
	LAST_UPDATED_BY_VISTA_AUTH_TOKEN, CARE_TYPE
}
