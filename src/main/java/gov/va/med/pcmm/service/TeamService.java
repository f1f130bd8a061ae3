package gov.va.med.pcmm.service;

import gov.va.med.pcmm.service.validation.ValidationResult;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TeamService {
	@PersistenceContext
	private EntityManager em;

	/**
	 * Stores VALID or INVALID as the team's validation status, leaving its version as it is; only
	 * when the team still has that version. True when the team was updated.
	 */
	@Transactional
	public boolean updateValidationStatusWithoutVersionIncrement(Long teamId, Long version, ValidationResult result) {
		// A bulk update skips optimistic locking, so the version stays as it is. The version
		// condition turns it into a no-op, returning false, once the team has changed since it was
		// read.
		return em.createQuery("update Team t set t.validationStatus = :status where t.id = :id and t.version = :version")
				.setParameter("status", result.isValid() ? "VALID" : "INVALID")
				.setParameter("id", teamId)
				.setParameter("version", version)
				.executeUpdate() > 0;
	}
}
