/*
 * Job execution type lookup row in job_execution_type, with no nested enum.
 */
package gov.va.med.pcmm.model.lookup;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "job_execution_type")
public class JobExecutionType extends AbstractLookup {
}
