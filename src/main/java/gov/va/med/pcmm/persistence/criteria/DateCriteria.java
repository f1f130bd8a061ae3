package gov.va.med.pcmm.persistence.criteria;

import java.time.ZonedDateTime;

/**
 * Selects what is active at a time: started on or before it and not ended by it.
 */
public class DateCriteria {
	private final ZonedDateTime activeAsOf;

	private DateCriteria(ZonedDateTime activeAsOf) {
		this.activeAsOf = activeAsOf;
	}

	/**
	 * The time is kept as given, with no zone conversion here.
	 */
	public static DateCriteria activeAsOfDate(ZonedDateTime time) {
		return new DateCriteria(time);
	}

	public ZonedDateTime getActiveAsOf() {
		return activeAsOf;
	}
}
