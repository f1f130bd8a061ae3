/*
 * Patient assignment status lookup in patient_assignment_status; ACTIVE has the code ACTIVE.
 */
package gov.va.med.pcmm.model.lookup;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "patient_assignment_status")
public class PatientAssignmentStatus extends AbstractLookup {

	public enum PatientAssignmentStatusType implements LookupType {
		ACTIVE;

		@Override
		public String getCode() {
			return name();
		}
	}
}
