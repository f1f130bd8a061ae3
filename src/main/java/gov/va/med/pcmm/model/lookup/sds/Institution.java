/*
 * Read-only station entity in institution; the code, sta3n and display name are all derived from
 * the station number.
 */
package gov.va.med.pcmm.model.lookup.sds;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A station or division; ordered by station number.
 */
@Entity
@Table(name = "institution")
public class Institution implements Comparable<Institution> {
	@Id
	private Long id;

	@Column(name = "station_number")
	private String stationNumber;

	private String name;

	private boolean active;

	public Long getId() {
		return id;
	}

	public String getStationNumber() {
		return stationNumber;
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	public String getCode() {
		return stationNumber;
	}

	/** The three-digit station of this station number. */
	public String getSta3n() {
		// Example: 442GA gives 442. A number shorter than three characters throws
		// StringIndexOutOfBoundsException, and a null one throws NullPointerException.
		return stationNumber.substring(0, 3);
	}

	public String getDisplayName() {
		// Example: station 442 named Main gives "442 - Main".
		return stationNumber + " - " + name;
	}

	@Override
	public int compareTo(Institution o) {
		// Plain string order, not numeric: 442 comes before 442GA, which comes before 50.
		return stationNumber.compareTo(o.stationNumber);
	}
}
