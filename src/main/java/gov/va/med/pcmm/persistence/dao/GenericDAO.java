package gov.va.med.pcmm.persistence.dao;

/**
 * One DAO per entity type T, keyed by the Long ids the entities here use.
 */
public interface GenericDAO<T> {

	/** The entity with that id, or null. */
	T findByPrimaryKey(Long id);

	/** The entity with that id; throws EntityNotFoundException when there is none. */
	T findRequiredByPrimaryKey(Long id);

	void save(T entity);
}
