// Stand-in for the portal's input validator.
package gov.va.med.ciss.util.security;

public class ESAPIValidator {

	/** Returns the input when it matches the type (null passes); otherwise throws IllegalArgumentException. */
	public static String validateStringInput(String input, ESAPIValidationType type) {
		if (input == null) return null;
		if (input.length() > type.getMaxLength() || !type.getPattern().matcher(input).matches()) {
			throw new IllegalArgumentException("Invalid input for " + type);
		}
		return input;
	}
}
