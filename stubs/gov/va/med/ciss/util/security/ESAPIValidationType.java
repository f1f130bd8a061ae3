// Stand-in for the portal's input validation types: each carries an allowed-characters pattern and a
// maximum length.
package gov.va.med.ciss.util.security;

import java.util.regex.Pattern;

public enum ESAPIValidationType {
	ACCESS_CONTROL_DB("^[\\p{L}\\p{N} .,'\\-]*$", 100);

	private final Pattern pattern;
	private final int maxLength;

	ESAPIValidationType(String pattern, int maxLength) {
		this.pattern = Pattern.compile(pattern);
		this.maxLength = maxLength;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
