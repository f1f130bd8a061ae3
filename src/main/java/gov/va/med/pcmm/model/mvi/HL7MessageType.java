package gov.va.med.pcmm.model.mvi;

/**
 * The HL7 message types that MVI sends about patient identity.
 */
public enum HL7MessageType {
	/**
	 * getName gives the form with a caret, such as ADT^A31, which is what MVIMessageContainer.type
	 * holds.
	 */
	ADTA24("ADT^A24"), ADTA43("ADT^A43"), ADTA31("ADT^A31"), MFNM05("MFN^M05");

	private final String name;

	HL7MessageType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
