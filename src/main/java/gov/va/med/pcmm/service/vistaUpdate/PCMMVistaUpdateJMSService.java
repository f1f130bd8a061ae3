/*
 * Sends one persistent JMS map message per call to the pcmm.vistaUpdate queue, carrying the
 * station, team id, version, last sync time, modifier and token for the consumer that updates the
 * team in VistA.
 */
package gov.va.med.pcmm.service.vistaUpdate;

import java.time.ZonedDateTime;

import javax.jms.DeliveryMode;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Service;

/**
 * Requests a team's update in VistA by a message on the VistA update queue.
 */
@Service
public class PCMMVistaUpdateJMSService {
	public static final String QUEUE = "pcmm.vistaUpdate";
	public static final int NORMAL_PRIORITY = Message.DEFAULT_PRIORITY;
	/**
	 * Nine is the highest JMS priority; elevated requests use it and all others the JMS default of
	 * four.
	 */
	public static final int ELEVATED_PRIORITY = 9;

	@Autowired private JmsTemplate jmsTemplate;

	public void requestVistaUpdate(String sta3n, Long teamId, Long version, ZonedDateTime lastVistaSyncDate,
			String modifiedBy, String authToken, boolean elevatePriority) {
		jmsTemplate.execute(session -> {
			MapMessage message = session.createMapMessage();
			message.setString("sta3n", sta3n);
			// teamId and version must not be null, because setLong takes a primitive and unboxing
			// null throws NullPointerException.
			message.setLong("teamId", teamId);
			message.setLong("version", version);
			// Sent as ISO-8601 text from ZonedDateTime.toString, or as null when no date is given.
			message.setString("lastVistaSyncDate", lastVistaSyncDate == null ? null : lastVistaSyncDate.toString());
			message.setString("modifiedBy", modifiedBy);
			message.setString("authToken", authToken);
			// try-with-resources closes the producer after the send, while JmsTemplate manages the
			// session.
			try (MessageProducer producer = session.createProducer(session.createQueue(QUEUE))) {
				producer.send(message, DeliveryMode.PERSISTENT, elevatePriority ? ELEVATED_PRIORITY : NORMAL_PRIORITY,
						Message.DEFAULT_TIME_TO_LIVE);
			}
			return null;
		}, true);
	}
}
