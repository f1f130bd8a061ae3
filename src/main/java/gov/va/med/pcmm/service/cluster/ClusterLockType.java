package gov.va.med.pcmm.service.cluster;

/**
 * The cluster locks, each taken per object id.
 */
public enum ClusterLockType {
	TEAM_VALIDATION;

	public String getLockName(Object id) {
		// TEAM_VALIDATION with id 42 gives pcmm.lock.TEAM_VALIDATION.42.
		return "pcmm.lock." + name() + "." + id;
	}
}
