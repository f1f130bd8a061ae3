package gov.va.med.pcmm.persistence.queryCustomization;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The associations a query should fetch along with its entities.
 */
public class QueryCustomization {
	private final Set<Enum<?>> associations;

	/**
	 * Copies the arguments, so later changes to the array have no effect. With no arguments,
	 * nothing is fetched.
	 */
	public QueryCustomization(Enum<?>... associations) {
		this.associations = new HashSet<>(Arrays.asList(associations));
	}

	/**
	 * Constants of different enum types stay distinct even when their names are the same.
	 */
	public boolean includes(Enum<?> association) {
		return associations.contains(association);
	}
}
