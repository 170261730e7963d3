// Stand-in for the JNDI naming of the application server whose message queue the BridgeGateJMS services listened on:
// "ConnectionFactory", "queue/NAME" and "topic/NAME" name the factory and the destinations of an ActiveMQ broker
// (java.naming.provider.url). The lookups are handed on to ActiveMQ's own JNDI context.
package standin.jms;

import java.util.Hashtable;
import java.util.Map;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.apache.activemq.jndi.LazyCreateContext;
import org.apache.activemq.jndi.ReadOnlyContext;

public class QueueNamingContextFactory extends ActiveMQInitialContextFactory {

	@Override
	protected ReadOnlyContext createContext(Hashtable environment, Map<String, Object> data) {
		data.put("queue", new LazyCreateContext() {
			@Override
			protected Object createEntry(String name) {
				return createQueue(name);
			}
		});
		data.put("topic", new LazyCreateContext() {
			@Override
			protected Object createEntry(String name) {
				return createTopic(name);
			}
		});
		return super.createContext(environment, data);
	}
}
