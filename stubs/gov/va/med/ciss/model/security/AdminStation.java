// Stand-in for the portal's entity of a station a user is assigned to.
package gov.va.med.ciss.model.security;

import gov.va.med.ciss.model.terminology.VAFacility;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class AdminStation {
	@Id
	private Long id;

	@ManyToOne
	private CISSUser user;

	@ManyToOne
	private VAFacility facility;

	public VAFacility getFacility() {
		return facility;
	}
}
