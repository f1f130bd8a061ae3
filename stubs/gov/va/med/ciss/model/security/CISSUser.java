// Stand-in for the portal's user entity.
package gov.va.med.ciss.model.security;

import gov.va.med.fw.security.UserPrincipal;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
@Table(name = "ciss_user")
public class CISSUser implements UserPrincipal<Long> {
	@Id
	private Long id;

	@Column(name = "user_name", unique = true)
	private String name;

	private String givenName;
	private String middleName;
	private String familyName;
	private String telephoneNumber;
	private String email;
	private boolean disabled;

	/** A zone id such as America/New_York. */
	private String timeZoneId;

	@JsonIgnore
	@OneToMany(mappedBy = "user", fetch = FetchType.EAGER)
	private Set<UserRole> roles = new HashSet<>();

	@JsonIgnore
	@OneToMany(mappedBy = "user", fetch = FetchType.EAGER)
	private Set<AdminStation> adminStations = new HashSet<>();

	public Long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public TimeZone getTimeZone() {
		return timeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
	}

	public Set<UserRole> getRoles() {
		return roles;
	}

	public Set<AdminStation> getAdminStations() {
		return adminStations;
	}
}
