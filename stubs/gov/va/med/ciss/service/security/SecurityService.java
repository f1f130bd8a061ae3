// Stand-in for the portal's security service: which users hold given roles at given facilities.
package gov.va.med.ciss.service.security;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.ciss.model.terminology.VAFacility;
import gov.va.med.fw.security.UserPrincipal;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

@Service
public class SecurityService {
	@PersistenceContext
	private EntityManager em;

	/**
	 * For each facility passed (the same instances as keys, each present even when its set is
	 * empty): the users with an admin station there holding any of the roles.
	 */
	public Map<VAFacility, Set<UserPrincipal<?>>> getUsersAssignedToRoles(Set<VAFacility> facilities, Set<String> roleNames) {
		Map<VAFacility, Set<UserPrincipal<?>>> result = new HashMap<>();
		for (VAFacility facility : facilities) {
			result.put(facility, new LinkedHashSet<>(em.createQuery("select distinct u from CISSUser u join u.adminStations a "
					+ "join u.roles r where a.facility.id = :facilityId and r.role.name in :roleNames order by u.name", CISSUser.class)
					.setParameter("facilityId", facility.getIdentifier())
					.setParameter("roleNames", roleNames)
					.getResultList()));
		}
		return result;
	}
}
