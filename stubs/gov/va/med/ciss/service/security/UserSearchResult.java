// Stand-in for the portal's user search result bean.
package gov.va.med.ciss.service.security;

public class UserSearchResult {
	private String userId;
	private String firstName;
	private String middleName;
	private String lastName;
	private String phone;
	private String email;
	private String roles;
	private String stations;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getMiddleName() { return middleName; }
	public void setMiddleName(String middleName) { this.middleName = middleName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getRoles() { return roles; }
	public void setRoles(String roles) { this.roles = roles; }
	public String getStations() { return stations; }
	public void setStations(String stations) { this.stations = stations; }
}
