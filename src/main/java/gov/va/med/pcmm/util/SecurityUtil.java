package gov.va.med.pcmm.util;

import gov.va.med.ciss.model.security.AdminStation;
import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.pcmm.model.lookup.sds.Institution;

import java.util.Arrays;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityUtil {

	/**
	 * Whether the user is assigned to the institution's station, or, when allowed, to its
	 * three-digit parent station.
	 */
	public static boolean isUserAssignedToStation(CISSUser user, Institution institution, boolean allowThreeDigitParent) {
		for (AdminStation station : user.getAdminStations()) {
			String code = station.getFacility().getCode();
			// && binds before ||, so the sta3n match counts only when allowThreeDigitParent is
			// true.
			if (code.equals(institution.getStationNumber()) || allowThreeDigitParent && code.equals(institution.getSta3n())) {
				return true;
			}
		}
		return false;
	}

	/** Whether the signed-in user holds any of the roles. */
	public static boolean hasRole(String... roleNames) {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		// Without an authentication, nobody holds a role.
		if (auth != null) {
			for (GrantedAuthority authority : auth.getAuthorities()) {
				// Names must match the stored authority exactly, including case.
				if (Arrays.asList(roleNames).contains(authority.getAuthority())) {
					return true;
				}
			}
		}
		return false;
	}
}
