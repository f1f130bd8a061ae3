// Stand-in for the shared framework's entity key: an id and the entity class it belongs to.
package gov.va.med.fw.model;

public class EntityKey<T> {
	private final Object id;
	private final Class<T> entityClass;

	public EntityKey(Object id, Class<T> entityClass) {
		this.id = id;
		this.entityClass = entityClass;
	}

	public Object getId() {
		return id;
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}
}
