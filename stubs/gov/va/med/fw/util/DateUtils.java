// Stand-in for the shared framework's date helpers.
package gov.va.med.fw.util;

import java.time.ZonedDateTime;
import java.util.TimeZone;

public class DateUtils {

	/** The same instant in the user's zone; null stays null. */
	public static ZonedDateTime zonedDateTime2UserZone(ZonedDateTime dateTime, TimeZone userZone) {
		return dateTime == null ? null : dateTime.withZoneSameInstant(userZone.toZoneId());
	}
}
