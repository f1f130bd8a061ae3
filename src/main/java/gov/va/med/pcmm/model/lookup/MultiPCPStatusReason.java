/*
 * Reason lookup row belonging to one MultiPACT status; each constant's code is its name.
 */
package gov.va.med.pcmm.model.lookup;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A reason a MultiPACT request has its status; ordered by sort order, then code.
 */
@Entity
@Table(name = "multipcp_status_reason")
public class MultiPCPStatusReason extends AbstractLookup implements Comparable<MultiPCPStatusReason> {

	public enum MultiPCPStatusReasonType implements LookupType {
		SEASONAL_RESIDENCE, TRAVEL, MIGRATED, WITHDRAWN, PATIENT_DECEASED;

		@Override
		public String getCode() {
			return name();
		}
	}

	/**
	 * Ignored in JSON so that writing a status, then its reasons, does not write the status again
	 * without end.
	 */
	@JsonIgnore
	@ManyToOne
	private MultiPCPStatus status;

	private boolean manuallyAssignable;

	private int sortOrder;

	public boolean isManuallyAssignable() {
		return manuallyAssignable;
	}

	@Override
	public int compareTo(MultiPCPStatusReason o) {
		// Example: sort orders 1 and 2 give a negative result; with equal sort orders, TRAVEL
		// comes before WITHDRAWN by code. The result is 0 only when both sort order and code
		// match, and a sorted set keeps just one of such reasons.
		int c = Integer.compare(sortOrder, o.sortOrder);
		return c != 0 ? c : getCode().compareTo(o.getCode());
	}
}
