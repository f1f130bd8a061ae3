/*
 * Starts the Spring Boot application, scanning components and JPA entities under gov.va.med and
 * switching on scheduled and asynchronous methods. It also defines beans for an embedded Hazelcast
 * member and two named thread pools; Spring shuts the member down with the context through its
 * destroy method.
 */
package gov.va.med.pcmm;

import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@SpringBootApplication(scanBasePackages = "gov.va.med")
@EntityScan("gov.va.med")
@EnableScheduling
@EnableAsync
public class PCMMApplication {

	public static void main(String[] args) {
		SpringApplication.run(PCMMApplication.class, args);
	}

	/** An embedded cluster member on 127.0.0.1 only, joining no other member. */
	@Bean(destroyMethod = "shutdown")
	public HazelcastInstance pcmmHazelcastInstanceUnattendedOnly() {
		Config config = new Config();
		// Turns off the usage report, stops the member binding to every local address and routes
		// Hazelcast logging through SLF4J.
		config.setProperty("hazelcast.phone.home.enabled", "false");
		config.setProperty("hazelcast.socket.bind.any", "false");
		config.setProperty("hazelcast.logging.type", "slf4j");
		NetworkConfig network = config.getNetworkConfig();
		// Because interfaces are enabled and bind-any is off, the member binds only to the
		// interface listed here.
		network.getInterfaces().setEnabled(true).addInterface("127.0.0.1");
		JoinConfig join = network.getJoin();
		join.getMulticastConfig().setEnabled(false);
		join.getTcpIpConfig().setEnabled(false);
		return Hazelcast.newHazelcastInstance(config);
	}

	@Bean
	public ThreadPoolTaskExecutor mviInboundMessageProcessingTaskExecutor() {
		return executor("mvi-inbound-", 4);
	}

	@Bean
	public ThreadPoolTaskExecutor teamValidationTaskExecutor() {
		return executor("team-validation-", 2);
	}

	/**
	 * Core and max size are equal, so each pool keeps exactly that many threads; with the
	 * executor's default unbounded queue, extra tasks wait rather than add threads.
	 */
	private static ThreadPoolTaskExecutor executor(String threadNamePrefix, int threads) {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setThreadNamePrefix(threadNamePrefix);
		executor.setCorePoolSize(threads);
		executor.setMaxPoolSize(threads);
		return executor;
	}
}
