package gov.va.med.pcmm.service.validation;

import gov.va.med.pcmm.service.validation.validators.UserActionType;
import gov.va.med.pcmm.service.validation.validators.ValidatorType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Which validators to run, and for which user action.
 */
public class ValidationRequest {
	private final UserActionType userAction;
	/**
	 * An EnumSet runs each validator once, in declaration order, however often it is added.
	 */
	private final Set<ValidatorType> validators = EnumSet.noneOf(ValidatorType.class);

	public ValidationRequest(UserActionType userAction) {
		this.userAction = userAction;
	}

	/** Adds validators that check a team as a whole. */
	public void addWithTeamBackgroundScope(ValidatorType... types) {
		// An empty call adds nothing.
		validators.addAll(Arrays.asList(types));
	}

	public UserActionType getUserAction() {
		return userAction;
	}

	public Set<ValidatorType> getValidators() {
		return validators;
	}
}
