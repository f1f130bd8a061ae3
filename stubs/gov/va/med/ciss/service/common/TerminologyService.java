// Stand-in for the portal's terminology service: looks an entity up by its code or its id.
package gov.va.med.ciss.service.common;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

@Service("cissTerminologyService")
public class TerminologyService {
	@PersistenceContext
	private EntityManager em;

	/** The entity of that class whose code is the given one; null when absent. */
	public Object getByCode(Class<?> entityClass, String code) {
		List<?> found = em.createQuery("from " + entityClass.getName() + " x where x.code = :code")
				.setParameter("code", code).getResultList();
		return found.isEmpty() ? null : found.get(0);
	}

	/** The entity of that class with the given id; null when absent. */
	public Object getById(Class<?> entityClass, Long id) {
		return em.find(entityClass, id);
	}
}
