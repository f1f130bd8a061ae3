package gov.va.med.pcmm.service.scheduledJobs;

import com.hazelcast.core.HazelcastInstance;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Base of the scheduled jobs: the cluster member, the transaction manager and the job's login.
 */
public abstract class AbstractPCMMScheduledJob {

	/**
	 * Jobs use this qualified cluster member, not the default one.
	 */
	@Autowired @Qualifier("pcmmHazelcastInstanceUnattendedOnly") protected HazelcastInstance clusterOpsUnattendedOnly;

	@Autowired @Qualifier("transactionManager") protected PlatformTransactionManager tm;

	/** Makes the job user the principal of this thread. */
	protected void login(String user) {
		// The token has no credentials and no authorities, so SecurityUtil.hasRole is false for
		// the job user. It stays in place for this thread until it is replaced.
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken(user, null, Collections.emptyList()));
	}
}
