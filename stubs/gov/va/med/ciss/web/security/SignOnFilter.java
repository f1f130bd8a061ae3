// Stand-in for the portal's sign-on: reads the user name from the CISS-User header and the station
// number from the CISS-Station header, and for an enabled user and a known station puts an
// Authentication (principal the CISSUser, authorities its role names, details the station) into
// SecurityContextHolder for this request. No header or an unknown or disabled user means no session.
package gov.va.med.ciss.web.security;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.ciss.model.security.UserRole;
import gov.va.med.ciss.model.terminology.VAFacility;
import gov.va.med.ciss.persistence.security.SecurityDAO;
import gov.va.med.ciss.service.common.TerminologyService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class SignOnFilter extends OncePerRequestFilter {
	@Autowired
	private SecurityDAO securityDAO;
	@Autowired
	private TerminologyService terminologyService;

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		String userName = request.getHeader("CISS-User");
		String stationNumber = request.getHeader("CISS-Station");
		try {
			if (userName != null && stationNumber != null) {
				CISSUser user = securityDAO.getUserByName(userName);
				VAFacility site = (VAFacility) terminologyService.getByCode(VAFacility.class, stationNumber);
				if (user != null && !user.isDisabled() && site != null) {
					List<GrantedAuthority> authorities = new ArrayList<>();
					for (UserRole role : user.getRoles()) {
						authorities.add(new SimpleGrantedAuthority(role.getRole().getName()));
					}
					UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(user, null, authorities);
					auth.setDetails(site);
					SecurityContextHolder.getContext().setAuthentication(auth);
				}
			}
			chain.doFilter(request, response);
		} finally {
			SecurityContextHolder.clearContext();
		}
	}
}
