package gov.va.med.pcmm.web.api.patient;

/**
 * What the signed-in user may do with a MultiPACT request.
 */
public class MultiPactPermissions {
	/**
	 * Package-private, so only classes in this package set them. All start false.
	 */
	boolean canApprove;
	boolean canDeny;
	boolean canUpdate;
	boolean canWithdraw;
}
