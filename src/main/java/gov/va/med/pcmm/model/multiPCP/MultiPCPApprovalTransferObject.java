/*
 * Plain mutable view object that pairs one approval with the coordinator search results for its
 * station and a submitted flag; it is not persisted.
 */
package gov.va.med.pcmm.model.multiPCP;

import gov.va.med.ciss.service.security.UserSearchResult;

import java.util.List;

/**
 * An approval with its station's coordinators, and whether it is stored (submitted) or only
 * requestable; ordered by the approving station number.
 */
public class MultiPCPApprovalTransferObject implements Comparable<MultiPCPApprovalTransferObject> {
	private MultiPCPApproval multiPCPApproval;
	private List<UserSearchResult> tvcs;
	private boolean submitted;

	public MultiPCPApproval getMultiPCPApproval() {
		return multiPCPApproval;
	}

	public void setMultiPCPApproval(MultiPCPApproval multiPCPApproval) {
		this.multiPCPApproval = multiPCPApproval;
	}

	public List<UserSearchResult> getTvcs() {
		return tvcs;
	}

	public void setTvcs(List<UserSearchResult> tvcs) {
		this.tvcs = tvcs;
	}

	public boolean isSubmitted() {
		return submitted;
	}

	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;
	}

	@Override
	public int compareTo(MultiPCPApprovalTransferObject o) {
		// Compares station numbers as strings, so 442 sorts before 50. Two objects for the same
		// station compare as equal. An unset approval or station throws NullPointerException.
		return multiPCPApproval.getApprovingStation().getStationNumber()
				.compareTo(o.multiPCPApproval.getApprovingStation().getStationNumber());
	}
}
