// Stand-in for the portal's facility terminology entity, read from the institution table.
package gov.va.med.ciss.model.terminology;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "institution")
public class VAFacility implements Comparable<VAFacility> {
	@Id
	private Long id;

	@Column(name = "station_number")
	private String code;

	private String name;

	public Long getIdentifier() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(VAFacility o) {
		return code.compareTo(o.code);
	}
}
