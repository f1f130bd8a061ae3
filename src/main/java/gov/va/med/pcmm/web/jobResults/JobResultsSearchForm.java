/*
 * Holds the criteria of a job result search as bound from request parameters. They are a date-time
 * window, whether stationless and station-specific jobs are included, and the station and job
 * type. Station and type appear both as submitted codes and as resolved lookup objects. Nothing
 * here derives stationCode from stationNumber or jobExecutionType from jobExecutionTypeCode: each
 * pair is set separately, and the class only stores values.
 */
package gov.va.med.pcmm.web.jobResults;

import gov.va.med.ciss.model.terminology.VAFacility;
import gov.va.med.pcmm.model.lookup.JobExecutionType;

import java.time.ZonedDateTime;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Job result search criteria; dates are ISO date-times.
 */
public class JobResultsSearchForm {
	/**
	 * Bound from ISO-8601 date-time text. Text in another format is a binding error, and an absent
	 * parameter leaves null.
	 */
	@DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
	private ZonedDateTime startDate;
	@DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
	private ZonedDateTime endDate;
	/**
	 * Primitive, so an absent parameter reads as false. Both flags default to false.
	 */
	private boolean includeStationlessJobs;
	private boolean includeStationSpecificJobs;
	/**
	 * Station number as submitted; stationCode holds the resolved facility and is set on its own.
	 */
	private String stationNumber;
	/**
	 * Type code as submitted; jobExecutionType holds the resolved lookup and is set on its own.
	 */
	private String jobExecutionTypeCode;
	private VAFacility stationCode;
	private JobExecutionType jobExecutionType;

	public ZonedDateTime getStartDate() { return startDate; }
	public void setStartDate(ZonedDateTime startDate) { this.startDate = startDate; }
	public ZonedDateTime getEndDate() { return endDate; }
	public void setEndDate(ZonedDateTime endDate) { this.endDate = endDate; }
	public boolean isIncludeStationlessJobs() { return includeStationlessJobs; }
	public void setIncludeStationlessJobs(boolean includeStationlessJobs) { this.includeStationlessJobs = includeStationlessJobs; }
	public boolean isIncludeStationSpecificJobs() { return includeStationSpecificJobs; }
	public void setIncludeStationSpecificJobs(boolean includeStationSpecificJobs) { this.includeStationSpecificJobs = includeStationSpecificJobs; }
	public String getStationNumber() { return stationNumber; }
	public void setStationNumber(String stationNumber) { this.stationNumber = stationNumber; }
	public String getJobExecutionTypeCode() { return jobExecutionTypeCode; }
	public void setJobExecutionTypeCode(String jobExecutionTypeCode) { this.jobExecutionTypeCode = jobExecutionTypeCode; }
	public VAFacility getStationCode() { return stationCode; }
	public void setStationCode(VAFacility stationCode) { this.stationCode = stationCode; }
	public JobExecutionType getJobExecutionType() { return jobExecutionType; }
	public void setJobExecutionType(JobExecutionType jobExecutionType) { this.jobExecutionType = jobExecutionType; }
}
