package gov.va.med.pcmm.service.validation;

/**
 * Thrown when a change is refused by validation; carries the messages.
 */
public class ServiceValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	private final ValidationResult validationResult;

	public ServiceValidationException(ValidationResult validationResult) {
		// Messages are joined by spaces: "A." and "B." give "A. B.".
		super(String.join(" ", validationResult.getMessages()));
		this.validationResult = validationResult;
	}

	public ValidationResult getValidationResult() {
		return validationResult;
	}
}
