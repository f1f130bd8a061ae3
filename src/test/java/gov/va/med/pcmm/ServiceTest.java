package gov.va.med.pcmm;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** The started service (JMX on, as the started jar has it) with the shared test rows; requests signed in through the two headers. */
@SpringBootTest(properties = "spring.jmx.enabled=true")
@AutoConfigureMockMvc
public abstract class ServiceTest {
	@Autowired protected MockMvc mvc;
	/**
	 * For reading and writing rows directly around a request.
	 */
	@Autowired protected JdbcTemplate jdbc;

	protected static MockHttpServletRequestBuilder as(String user, String station, MockHttpServletRequestBuilder request) {
		// The two headers name the user and the station the request is signed in as. The same
		// builder is returned.
		return request.header("CISS-User", user).header("CISS-Station", station);
	}
}
