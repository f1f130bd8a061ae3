package gov.va.med.pcmm.util;

import gov.va.med.pcmm.model.lookup.sds.Institution;

public class StationsUtil {

	/** The first three characters of a station number, such as 512 for 512A5. */
	public static String getThreeDigitStationNumber(String stationNumber) {
		// Null and numbers of three characters or fewer come back unchanged.
		return stationNumber == null || stationNumber.length() <= 3 ? stationNumber : stationNumber.substring(0, 3);
	}

	/** Whether tested is other itself or other's three-digit parent station. */
	public static boolean isTestedInstitutionSameOr3DParent(Institution tested, Institution other) {
		// True for the same id, or when tested is 512 and other is 512A5.
		return tested.getId().equals(other.getId())
				|| tested.getStationNumber().equals(getThreeDigitStationNumber(other.getStationNumber()));
	}
}
