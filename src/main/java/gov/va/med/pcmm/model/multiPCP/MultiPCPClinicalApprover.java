/*
 * Embedded approver value built from either a CISSUser or a Staff row. Each constructor sets the
 * type, the id and a "Last, First" name, and a static comparator orders instances.
 */
package gov.va.med.pcmm.model.multiPCP;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.pcmm.model.Staff;

import java.util.Comparator;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * The clinician who approved a station's decision: a portal user or a staff member. Ordered by
 * name, then type, then id.
 */
@Embeddable
public class MultiPCPClinicalApprover implements Comparable<MultiPCPClinicalApprover> {

	public enum MultiPCPClinicalApproverType {
		CISS_USER, STAFF
	}

	/**
	 * A null name sorts first. Type is compared by enum order, so CISS_USER comes before STAFF,
	 * and a null type or id throws NullPointerException. Example: "Doe, Ann" as CISS_USER 5 comes
	 * before "Doe, Ann" as STAFF 3.
	 */
	private static final Comparator<MultiPCPClinicalApprover> ORDER = Comparator
			.comparing(MultiPCPClinicalApprover::getName, Comparator.nullsFirst(Comparator.naturalOrder()))
			.thenComparing(MultiPCPClinicalApprover::getType)
			.thenComparing(MultiPCPClinicalApprover::getId);

	@Enumerated(EnumType.STRING)
	@Column(name = "approver_type")
	private MultiPCPClinicalApproverType type;

	@Column(name = "approver_id")
	private Long id;

	@Column(name = "approver_name")
	private String name;

	/**
	 * No-argument constructor required by JPA for loading rows.
	 */
	protected MultiPCPClinicalApprover() {
	}

	public MultiPCPClinicalApprover(CISSUser user) {
		this.type = MultiPCPClinicalApproverType.CISS_USER;
		this.id = user.getId();
		// String concatenation turns a null family name into the text null, for example "null,
		// Ann".
		this.name = user.getFamilyName() + ", " + user.getGivenName();
	}

	public MultiPCPClinicalApprover(Staff staff) {
		this.type = MultiPCPClinicalApproverType.STAFF;
		this.id = staff.getId();
		this.name = staff.getLastName() + ", " + staff.getFirstName();
	}

	public MultiPCPClinicalApproverType getType() {
		return type;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(MultiPCPClinicalApprover o) {
		return ORDER.compare(this, o);
	}
}
