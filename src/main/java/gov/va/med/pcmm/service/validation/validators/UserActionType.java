package gov.va.med.pcmm.service.validation.validators;

/**
 * The user actions a validation runs for.
 */
public enum UserActionType {
	/**
	 * Each ValidationRequest carries this as the action it validates for.
	 */
	VALIDATE_TEAM
}
