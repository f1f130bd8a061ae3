package gov.va.med.pcmm.model.lookup;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "team_role")
public class TeamRole extends AbstractLookup {

	/** The code of each role is the constant's name. */
	public enum TeamRoleType implements LookupType {
		/**
		 * Each code must match a team_role row code exactly.
		 */
		CARE_MANAGER, PRIMARY_CARE_PROVIDER, WH_PRIMARY_CARE_PROVIDER, PHYSICIAN_ATTENDING;

		@Override
		public String getCode() {
			return name();
		}
	}
}
