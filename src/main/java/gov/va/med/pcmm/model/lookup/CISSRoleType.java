package gov.va.med.pcmm.model.lookup;

/**
 * The portal roles this service checks, by their role names.
 */
public enum CISSRoleType {
	/**
	 * getName() returns these strings, not the constant names, and they must match the portal role
	 * names exactly.
	 */
	MULTI_PCP_CLINICAL_APPROVER("MultiPACT Clinical Approver"),
	TRAVELING_VETERAN_COORDINATOR("Traveling Veteran Coordinator"),
	TRAVELING_VETERAN_COORDINATOR_BACKUP("Traveling Veteran Coordinator Backup");

	private final String name;

	CISSRoleType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
