/*
 * Holds the set of lookup codes to match, built from one or more LookupType constants by the two
 * factories.
 */
package gov.va.med.pcmm.persistence.criteria;

import gov.va.med.pcmm.model.lookup.LookupType;

import java.util.HashSet;
import java.util.Set;

/**
 * Selects lookups by their codes.
 */
public class LookupCriteria {
	/**
	 * A HashSet, so repeated codes are kept once; an empty array gives an empty set.
	 */
	private final Set<String> codes = new HashSet<>();

	private LookupCriteria(LookupType[] types) {
		for (LookupType type : types) {
			// A null element throws NullPointerException here.
			codes.add(type.getCode());
		}
	}

	public static LookupCriteria is(LookupType type) {
		return new LookupCriteria(new LookupType[] { type });
	}

	public static LookupCriteria anyOf(LookupType[] types) {
		return new LookupCriteria(types);
	}

	public Set<String> getCodes() {
		return codes;
	}
}
