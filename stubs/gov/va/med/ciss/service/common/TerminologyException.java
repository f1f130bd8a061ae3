// Stand-in for the portal's terminology service exception.
package gov.va.med.ciss.service.common;

public class TerminologyException extends Exception {
	private static final long serialVersionUID = 1L;
}
