/*
 * Status lookup for MultiPACT requests. Its enum codes are the constant names, and getLookupType
 * maps a loaded row back to its constant through LookupUtil.
 */
package gov.va.med.pcmm.model.lookup;

import gov.va.med.pcmm.util.LookupUtil;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.SortNatural;

@Entity
@Table(name = "multipcp_status")
public class MultiPCPStatus extends AbstractLookup {

	public enum MultiPCPStatusType implements LookupType {
		PENDING, APPROVED, DENIED, CANCELED;

		@Override
		public String getCode() {
			return name();
		}
	}

	@OneToMany(mappedBy = "status")
	@SortNatural
	private SortedSet<MultiPCPStatusReason> reasons = new TreeSet<>();

	public SortedSet<MultiPCPStatusReason> getReasons() {
		return reasons;
	}

	public MultiPCPStatusType getLookupType() {
		return LookupUtil.getByCode(MultiPCPStatusType.class, getCode());
	}
}
