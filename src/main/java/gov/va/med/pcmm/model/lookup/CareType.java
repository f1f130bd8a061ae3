/*
 * Care type lookup row in care_type; PRIMARY_CARE stands for the row whose code is 1.
 */
package gov.va.med.pcmm.model.lookup;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "care_type")
public class CareType extends AbstractLookup {

	public enum CareTypeValue implements LookupType {
		PRIMARY_CARE("1");

		private final String code;

		CareTypeValue(String code) {
			this.code = code;
		}

		@Override
		public String getCode() {
			return code;
		}
	}
}
