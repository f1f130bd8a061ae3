// Stand-in for the portal's session: the signed-in user and the selected site, as the sign-on
// stand-in (SignOnFilter) put them into SecurityContextHolder for this request.
package gov.va.med.ciss.web.session;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.ciss.model.terminology.VAFacility;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component("cissSession")
public class CISSSession {

	/** The signed-in user, or null when there is no session. */
	public CISSUser getUser() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		return auth != null && auth.getPrincipal() instanceof CISSUser ? (CISSUser) auth.getPrincipal() : null;
	}

	/** The site the user signed in to, or null when there is no session. */
	public VAFacility getSiteContext() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		return auth != null && auth.getDetails() instanceof VAFacility ? (VAFacility) auth.getDetails() : null;
	}
}
