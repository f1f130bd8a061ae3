package gov.va.med.pcmm.model.alert.template;

/**
 * The kinds of alert the alert service stores.
 */
public class AlertTemplate {

	/**
	 * Alert stores these by name, so a rename breaks stored rows.
	 */
	public enum AlertTemplateType {
		MULTIPCP_REQUEST_ACTION_NEEDED
	}
}
