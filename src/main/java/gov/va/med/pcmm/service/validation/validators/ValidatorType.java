package gov.va.med.pcmm.service.validation.validators;

/**
 * The validation rules, each with the message it gives when the rule fails.
 */
public enum ValidatorType {
	/** A primary care team needs an active staff assignment in a primary care provider role. */
	PRIMARY_CARE_PROVIDER_ASSIGNED("A primary care team needs an active primary care provider.");

	private final String message;

	ValidatorType(String message) {
		// This text reaches users as a result message and as exception text.
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
