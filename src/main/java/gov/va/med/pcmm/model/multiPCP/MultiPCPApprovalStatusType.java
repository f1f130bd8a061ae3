package gov.va.med.pcmm.model.multiPCP;

import gov.va.med.pcmm.model.lookup.LookupType;

/**
 * A station's decision on a MultiPACT request.
 */
public enum MultiPCPApprovalStatusType implements LookupType {
	/**
	 * The code is the constant name, as in the lookup enums.
	 */
	APPROVED, DENIED;

	@Override
	public String getCode() {
		return name();
	}
}
