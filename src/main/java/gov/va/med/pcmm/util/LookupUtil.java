package gov.va.med.pcmm.util;

import gov.va.med.pcmm.model.lookup.LookupType;

public class LookupUtil {

	/** The constant with that code; null when the code is null or unknown. */
	public static <T extends Enum<T> & LookupType> T getByCode(Class<T> type, String code) {
		for (T constant : type.getEnumConstants()) {
			// A null code matches nothing, so it returns null. With repeated codes the first
			// constant wins.
			if (constant.getCode().equals(code)) {
				return constant;
			}
		}
		return null;
	}
}
