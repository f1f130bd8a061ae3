package gov.va.med.pcmm.service.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of failed rules; valid when there are none.
 */
public class ValidationResult {
	private final List<String> messages = new ArrayList<>();

	public void addMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		// This is the list itself: adding to it changes isValid().
		return messages;
	}

	public boolean isValid() {
		return messages.isEmpty();
	}
}
