// Stand-in for the portal's security DAO: user lookups by name and by key.
package gov.va.med.ciss.persistence.security;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.fw.model.EntityKey;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

@Repository
public class SecurityDAO {
	@PersistenceContext
	private EntityManager em;

	public CISSUser getUserByName(String name) {
		List<CISSUser> users = em.createQuery("from CISSUser u where u.name = :name", CISSUser.class)
				.setParameter("name", name).getResultList();
		return users.isEmpty() ? null : users.get(0);
	}

	public CISSUser getUserByKey(EntityKey<CISSUser> key) {
		return em.find(CISSUser.class, key.getId());
	}
}
