/*
 * Carries the fields of a MultiPACT request change as bound from a submitted form. Its getters and
 * setters make it bindable as a bean. sanitize should run before the text fields are read, so that
 * blank input reads as null. The decision is then read through getApprovalStatusTranslated, which
 * maps the raw "true" or "false" text to an approval status code.
 */
package gov.va.med.pcmm.web.api.patient;

import gov.va.med.pcmm.model.multiPCP.MultiPCPApprovalStatusType;

import org.apache.commons.lang3.StringUtils;

/**
 * A MultiPACT request change as submitted: a new request, an update, a station's decision
 * (approvalStatus "true" or "false") or a withdrawal.
 */
public class MultiPACTCommand {
	private Long multiPCPId;
	private Long patientId;
	private Long stationId;
	private String reasonCode;
	private String comment;
	private Long teamId;
	private String approvedByClass;
	private Long approvedById;
	/**
	 * Raw decision text; read it through getApprovalStatusTranslated rather than directly.
	 */
	private String approvalStatus;
	private String approvalComments;
	/**
	 * Boxed, so it stays null when the field is not submitted, unlike a primitive that would
	 * default to false.
	 */
	private Boolean withdrawDecision;
	private String withdrawReason;
	private String withdrawComment;

	/** Trims the text fields; blank ones become null. */
	public void sanitize() {
		// trimToNull turns null, "" and all-whitespace text into null and otherwise strips
		// surrounding whitespace, so " R1 " becomes "R1".
		reasonCode = StringUtils.trimToNull(reasonCode);
		comment = StringUtils.trimToNull(comment);
		approvedByClass = StringUtils.trimToNull(approvedByClass);
		// Trimming here lets " TRUE " translate to APPROVED below.
		approvalStatus = StringUtils.trimToNull(approvalStatus);
		approvalComments = StringUtils.trimToNull(approvalComments);
		withdrawReason = StringUtils.trimToNull(withdrawReason);
		// The Long and Boolean fields are left as bound.
		withdrawComment = StringUtils.trimToNull(withdrawComment);
	}

	/** The decision's code: APPROVED for "true", DENIED for "false", otherwise null. */
	public String getApprovalStatusTranslated() {
		// Case is ignored, so "True" and "TRUE" approve. Anything else gives null, including
		// "yes", null, or text still padded because sanitize was not called.
		if ("true".equalsIgnoreCase(approvalStatus)) return MultiPCPApprovalStatusType.APPROVED.getCode();
		if ("false".equalsIgnoreCase(approvalStatus)) return MultiPCPApprovalStatusType.DENIED.getCode();
		return null;
	}

	/**
	 * Plain accessors that do no checking, so sanitize is the only place text is normalised.
	 */
	public Long getMultiPCPId() { return multiPCPId; }
	public void setMultiPCPId(Long multiPCPId) { this.multiPCPId = multiPCPId; }
	public Long getPatientId() { return patientId; }
	public void setPatientId(Long patientId) { this.patientId = patientId; }
	public Long getStationId() { return stationId; }
	public void setStationId(Long stationId) { this.stationId = stationId; }
	public String getReasonCode() { return reasonCode; }
	public void setReasonCode(String reasonCode) { this.reasonCode = reasonCode; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public Long getTeamId() { return teamId; }
	public void setTeamId(Long teamId) { this.teamId = teamId; }
	public String getApprovedByClass() { return approvedByClass; }
	public void setApprovedByClass(String approvedByClass) { this.approvedByClass = approvedByClass; }
	public Long getApprovedById() { return approvedById; }
	public void setApprovedById(Long approvedById) { this.approvedById = approvedById; }
	public String getApprovalStatus() { return approvalStatus; }
	public void setApprovalStatus(String approvalStatus) { this.approvalStatus = approvalStatus; }
	public String getApprovalComments() { return approvalComments; }
	public void setApprovalComments(String approvalComments) { this.approvalComments = approvalComments; }
	public Boolean getWithdrawDecision() { return withdrawDecision; }
	public void setWithdrawDecision(Boolean withdrawDecision) { this.withdrawDecision = withdrawDecision; }
	public String getWithdrawReason() { return withdrawReason; }
	public void setWithdrawReason(String withdrawReason) { this.withdrawReason = withdrawReason; }
	public String getWithdrawComment() { return withdrawComment; }
	public void setWithdrawComment(String withdrawComment) { this.withdrawComment = withdrawComment; }
}
