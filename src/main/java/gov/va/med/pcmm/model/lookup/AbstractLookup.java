package gov.va.med.pcmm.model.lookup;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * A lookup row: a code and a display name.
 */
@MappedSuperclass
public abstract class AbstractLookup {
	/**
	 * Each subclass maps its own table and gets its id, code and name columns from here.
	 */
	@Id
	private Long id;

	private String code;

	private String name;

	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
