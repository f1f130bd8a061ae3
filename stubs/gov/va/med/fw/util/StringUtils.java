// Stand-in for the shared framework's string helpers.
package gov.va.med.fw.util;

import org.springframework.web.util.HtmlUtils;

public class StringUtils {

	/** Replaces CR and LF so a log line cannot be forged; htmlEscape also HTML-escapes the text. */
	public static String sanitizeLogMessage(String message, boolean htmlEscape) {
		if (message == null) return null;
		String clean = message.replace('\r', '_').replace('\n', '_');
		return htmlEscape ? HtmlUtils.htmlEscape(clean) : clean;
	}
}
