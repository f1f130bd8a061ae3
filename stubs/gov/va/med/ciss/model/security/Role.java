// Stand-in for the portal's security role entity.
package gov.va.med.ciss.model.security;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Role {
	@Id
	private Long id;

	private String name;

	public String getName() {
		return name;
	}
}
