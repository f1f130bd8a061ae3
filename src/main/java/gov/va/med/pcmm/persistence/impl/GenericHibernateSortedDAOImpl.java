package gov.va.med.pcmm.persistence.impl;

import gov.va.med.pcmm.persistence.criteria.DateCriteria;
import gov.va.med.pcmm.persistence.criteria.LookupCriteria;
import gov.va.med.pcmm.persistence.dao.GenericDAO;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.PersistenceContext;

/**
 * Base of the DAOs: the entity manager, lookups by id, and helpers that add a criterion to a query
 * being built only when its value is given.
 */
public abstract class GenericHibernateSortedDAOImpl<T> implements GenericDAO<T> {

	/**
	 * Subclasses build all their queries on this manager.
	 */
	@PersistenceContext
	protected EntityManager em;

	/**
	 * Read from the subclass's declaration, so each DAO must extend this class directly with a
	 * concrete entity type, as InstitutionDAOImpl does with Institution; otherwise this cast fails
	 * during construction.
	 */
	@SuppressWarnings("unchecked")
	private final Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
			.getActualTypeArguments()[0];

	@Override
	public T findByPrimaryKey(Long id) {
		// Returns null when no entity has the id.
		return em.find(entityClass, id);
	}

	@Override
	public T findRequiredByPrimaryKey(Long id) {
		T entity = findByPrimaryKey(id);
		if (entity == null) {
			throw new EntityNotFoundException(entityClass.getSimpleName() + " " + id + " does not exist.");
		}
		return entity;
	}

	@Override
	public void save(T entity) {
		em.persist(entity);
	}

	/** Appends " and " + clause with :name bound to value, unless value is null. */
	protected static void and(StringBuilder jpql, Map<String, Object> params, String clause, String name, Object value) {
		if (value != null) {
			// Every criterion starts with " and ", so callers must begin the query with a where
			// clause, such as "where 1 = 1".
			jpql.append(" and ").append(clause);
			params.put(name, value);
		}
	}

	/** Restricts path (a lookup) to the criteria's codes, unless criteria is null. */
	protected static void and(StringBuilder jpql, Map<String, Object> params, String path, LookupCriteria criteria) {
		if (criteria != null) {
			// A parameter name cannot contain dots, so the path pa.team.careType binds as
			// :pa_team_careType.
			String name = path.replace('.', '_');
			and(jpql, params, path + ".code in :" + name, name, criteria.getCodes());
		}
	}

	/** Keeps rows of alias active at the criteria's time, unless criteria is null. */
	protected static void and(StringBuilder jpql, Map<String, Object> params, String alias, DateCriteria criteria) {
		if (criteria != null) {
			// An endDate equal to asOf counts as already ended. Every date criterion binds the
			// same name asOf, so a query can take only one.
			and(jpql, params, alias + ".startDate <= :asOf and (" + alias + ".endDate is null or " + alias
					+ ".endDate > :asOf)", "asOf", criteria.getActiveAsOf());
		}
	}
}
