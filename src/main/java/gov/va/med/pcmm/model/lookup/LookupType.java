package gov.va.med.pcmm.model.lookup;

/**
 * Implemented by the enums nested in lookup entities: each constant stands for the lookup row with
 * the same code.
 */
public interface LookupType {
	/**
	 * Must equal the code column of the lookup row the constant stands for.
	 */
	String getCode();
}
