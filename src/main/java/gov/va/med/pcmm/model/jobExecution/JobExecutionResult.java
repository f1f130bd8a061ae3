/*
 * Read-only record of one job run, holding its type, the initiating user, an optional station,
 * start and end times and a result text. It has no setters, so rows are only read through JPA.
 */
package gov.va.med.pcmm.model.jobExecution;

import gov.va.med.ciss.model.security.CISSUser;
import gov.va.med.pcmm.model.lookup.JobExecutionType;
import gov.va.med.pcmm.model.lookup.sds.Institution;

import java.time.ZonedDateTime;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * One run of a job; a null reference institution marks a stationless job.
 */
@Entity
public class JobExecutionResult {
	/**
	 * No generation strategy, so the id is assigned outside this class.
	 */
	@Id
	private Long id;

	@ManyToOne
	private JobExecutionType jobExecutionType;

	@ManyToOne
	private CISSUser initiator;

	@ManyToOne
	private Institution referenceInstitution;

	private ZonedDateTime startDate;

	private ZonedDateTime endDate;

	private String result;

	public Long getId() {
		return id;
	}

	public JobExecutionType getJobExecutionType() {
		return jobExecutionType;
	}

	public CISSUser getInitiator() {
		return initiator;
	}

	public Institution getReferenceInstitution() {
		return referenceInstitution;
	}

	public ZonedDateTime getStartDate() {
		return startDate;
	}

	public ZonedDateTime getEndDate() {
		return endDate;
	}

	public String getResult() {
		return result;
	}
}
