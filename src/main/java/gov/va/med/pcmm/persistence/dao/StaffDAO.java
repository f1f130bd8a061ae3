/*
 * Data access for staff entities, adding nothing to the generic operations.
 */
package gov.va.med.pcmm.persistence.dao;

import gov.va.med.pcmm.model.Staff;

public interface StaffDAO extends GenericDAO<Staff> {
}
