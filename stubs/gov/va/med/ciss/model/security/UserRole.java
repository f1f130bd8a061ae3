// Stand-in for the portal's user-to-role assignment entity.
package gov.va.med.ciss.model.security;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class UserRole {
	@Id
	private Long id;

	@ManyToOne
	private CISSUser user;

	@ManyToOne
	private Role role;

	public Role getRole() {
		return role;
	}
}
