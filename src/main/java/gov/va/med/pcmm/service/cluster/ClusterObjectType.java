package gov.va.med.pcmm.service.cluster;

/**
 * The shared objects of the cluster, by name.
 */
public enum ClusterObjectType {
	/** Per-patient queues of inbound MVI messages, keyed by ICN. */
	PATIENT_INBOUND_MESSAGES_MAP("pcmm.patientInboundMessages");

	private final String name;

	ClusterObjectType(String name) {
		// Every member must use the same name to reach the same shared object.
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
