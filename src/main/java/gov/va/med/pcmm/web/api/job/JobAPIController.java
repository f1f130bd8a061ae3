/*
 * Serves the /job REST endpoints that list job execution results and show one of them, each
 * returning a map that becomes the response. Every endpoint first calls isSessionOk and returns
 * the map early if it fails. The default and search endpoints build or adjust a
 * JobResultsSearchForm, then call searchJobs, which turns the form's station flags into a set of
 * station codes, runs the DAO query and puts the results and the form into the map.
 * TerminologyException from the station lookups is rethrown as ServiceException.
 */
package gov.va.med.pcmm.web.api.job;

import gov.va.med.ciss.model.terminology.VAFacility;
import gov.va.med.ciss.service.common.TerminologyException;
import gov.va.med.fw.service.ServiceException;
import gov.va.med.fw.util.DateUtils;
import gov.va.med.pcmm.model.jobExecution.JobExecutionResult;
import gov.va.med.pcmm.model.lookup.JobExecutionType;
import gov.va.med.pcmm.model.lookup.sds.Institution;
import gov.va.med.pcmm.persistence.queryCustomization.QueryCustomization;
import gov.va.med.pcmm.persistence.queryCustomization.fieldTypes.JobExecutionResultAssociationFieldType;
import gov.va.med.pcmm.util.StationsUtil;
import gov.va.med.pcmm.web.api.common.AbstractAPIController;
import gov.va.med.pcmm.web.jobResults.JobResultsSearchForm;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/job")
public class JobAPIController extends AbstractAPIController {
    
    
    
	/**
	 * Gives the default job list: jobs from the last hour in the user's time zone, both
	 * stationless and station-specific, for the three-digit station of the current site context;
	 * includeReferenceData also adds the station and job type lists.
	 */
	@RequestMapping("/result")
	public Map<String, Object> getDefaultJobResults(
				@RequestParam(required = false) boolean includeReferenceData) throws ServiceException {
		
		Map<String, Object> result = new HashMap<>();
		
		if(!isSessionOk(result)) {
			return result;
		}
		
		// Creates default filters for Jobs List and Search

        JobResultsSearchForm form = new JobResultsSearchForm();
        // The start is one hour before now in the user's zone, so at 14:30 user time it is 13:30;
        // no end date is set here.
        form.setStartDate(ZonedDateTime.now().withZoneSameInstant
        		(getCISSUserCached().getTimeZone().toZoneId()).minusHours(1));
        form.setIncludeStationlessJobs(true);
        form.setIncludeStationSpecificJobs(true);
       

		VAFacility selectedFacility = cissSession.getSiteContext();
		String stationNumber = selectedFacility.getCode();
		
		VAFacility sta3n = null;
		// A station code longer than three characters is looked up again through StationsUtil;
		// shorter codes are used as they are. If that lookup finds nothing, the station code is
		// null and searchJobs then matches only stationless jobs.
		if (stationNumber.length() > 3) {
			sta3n = (VAFacility) cissTerminologyService.getByCode(VAFacility.class, StationsUtil.getThreeDigitStationNumber(
					stationNumber));
		} else {
			sta3n = selectedFacility;
		}
		form.setStationCode(sta3n);
		try {
			searchJobs(form, includeReferenceData, result);
			return result;
		} catch(TerminologyException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}
    
    
    @PostMapping("/search")
    public Map<String, Object> searchJobResults(@ModelAttribute JobResultsSearchForm form, BindingResult br) throws ServiceException {
        
    	Map<String, Object> result = new HashMap<>();
		
		if(!isSessionOk(result)) {
			return result;
		}
    	
    	// Both dates are moved into the user's time zone before the binding check.
    	form.setStartDate(DateUtils.zonedDateTime2UserZone(form.getStartDate(), 
        		getCISSUserCached().getTimeZone()));
        form.setEndDate(DateUtils.zonedDateTime2UserZone(form.getEndDate(), 
        		getCISSUserCached().getTimeZone()));
    	
        // On binding errors only the validator messages are returned and no search runs.
        if (br.hasErrors()) {
        	populateErrorMessagesFromValidator(br, result);
        	return result;
        } 
        
		JobExecutionType jet = null;
		
		// An empty type code leaves the type null, and that null is passed to the query as the
		// type filter.
		if(!StringUtils.isEmpty(form.getJobExecutionTypeCode())) {
			jet = jobExecutionTypeDAO.findByCode(form.getJobExecutionTypeCode());
		}
		form.setJobExecutionType(jet);
        
		// If moving from station # to another, check that user is authorized to the station #..
		// Also if a valid station # is found, set the station on the form.
		
        if (!StringUtils.isEmpty(form.getStationNumber()) && form.isIncludeStationSpecificJobs()) {
        
      		// The station is looked up only when a station number was given and station-specific
      		// jobs are wanted.
      		VAFacility vaf = (VAFacility) cissTerminologyService.getByCode(VAFacility.class, 
      					form.getStationNumber());
      					
      		if(vaf == null) {
      			// No return follows the failure, so the search still runs with whatever station
      			// code the form already holds.
      			addFailure(result, "Valid Station Number is required.");
      		} else {
      		
      			// Access is checked before the station is set on the form, so a station the user
      			// may not access is never put on the form.
      			checkStationAccessGranted(vaf.getCode());

      			form.setStationCode(vaf);
      		}
        }
		
		try {
			searchJobs(form, false, result);
			return result;
		} catch(TerminologyException e) {
			throw new ServiceException(e.getMessage(), e);
		}
    }
    
    
    @GetMapping("/{jobExecutionResultId}")
	public Map<String, Object> showJobExecutionResultDetails(
			@PathVariable long jobExecutionResultId) throws ServiceException {
		
		Map<String, Object> result = new HashMap<>();
		
		if(!isSessionOk(result)) {
			return result;
		}
		// The job's station is checked before the result is added to the map.
		JobExecutionResult execResult = jobExecutionResultDAO.findRequiredByPrimaryKey(jobExecutionResultId);
		checkIfJobInCurrentStationOrStationless(execResult);
		
		result.put("jobExecutionResult", execResult);
		
		return result;
	}
    
    /**
	 * search for job results that meet search criteria

	 * @param form - the search criteria
	 * @param includeReferenceData - whether to also add the station list and job execution types to the result
	 * @param result - the map the found job results are put into
	 * @throws TerminologyException 
	 */
	private void searchJobs(JobResultsSearchForm form, boolean includeReferenceData, Map<String, Object> result) 
			throws TerminologyException {
		
		// A null entry stands for stationless jobs; HashSet allows one null element. If neither
		// flag adds anything, the set stays empty.
		Set<String> validStations = new HashSet<>();
		
		if(form.isIncludeStationlessJobs()) {
			
			validStations.add(null);
		}
		
		if(form.isIncludeStationSpecificJobs() && form.getStationCode() != null) {
			
			validStations.add(form.getStationCode().getCode());
		}
				
		// The query customization asks for the initiator, type and reference institution
		// associations of each result.
		List<JobExecutionResult> list = jobExecutionResultDAO.findByCriteria(null,
															validStations,
															form.getJobExecutionType(),
															form.getStartDate(), 
															form.getEndDate(),
															new QueryCustomization(JobExecutionResultAssociationFieldType.INITIATOR,
																		   JobExecutionResultAssociationFieldType.TYPE,
																		   JobExecutionResultAssociationFieldType.REFERENCE_INSTITUTION));
				
		result.put("jobResults", list);
		result.put("jobResultsSearchForm", form);
		
		if(includeReferenceData) {
		    // Each institution is reduced to a map of station number, id and display name, kept in
		    // the sorted set's iteration order.
		    SortedSet<Institution> institutions = institutionDAO.findAllThreeDigitStationsSorted();	    
		    List<Object> institutionsLite = new ArrayList<>(institutions.size());		    
		    for(Institution i : institutions) {
		    	Map<String, Object> map = new HashMap<>();
		    	map.put("stationNumber", i.getStationNumber());
		    	map.put("id", i.getId());
		    	map.put("displayName", i.getDisplayName());
		    	institutionsLite.add(map);
		    }		    
		    result.put("vamcsList", institutionsLite);
		    result.put("allJobExecutionTypes", jobExecutionTypeDAO.findAllSorted(true));
		}	
	}
}
