// Stand-in for the Message Queuing (MSMQ) service of a Windows host, which the MSMQ adapters reach
// over DCOM and which no package registry serves. Started, it makes the MSMQ automation objects the
// adapters create (MSMQSessionManager.objects): MSMQQueueInfo, MSMQQueue, MSMQMessage,
// MSMQTransactionDispenser and MSMQTransaction, answering only the calls the adapters make. Queues
// are kept in memory by format name; no login is checked, nothing is journaled or persisted.
package standin.msmq;

import com.norsalor.bridgegate.adapter.msmq.MSMQSessionManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JIFlags;
import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.core.JIUnsignedByte;
import org.jinterop.dcom.core.JIUnsignedFactory;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

public class MSMQService {

	/** One automation object: its methods and properties by lower-case name. */
	private interface ComObject {
		Object call(String name, Object[] args) throws Exception;

		default JIVariant get(String name) throws Exception {
			throw new UnsupportedOperationException(name);
		}

		default void put(String name, JIVariant value) throws Exception {
			throw new UnsupportedOperationException(name);
		}
	}

	private final Map<String, LinkedList<Map<String, Object>>> queues = new HashMap<String, LinkedList<Map<String, Object>>>();

	/** Makes the adapters' MSMQ objects from now on. */
	public MSMQService start() {
		MSMQSessionManager.objects = this::create;
		return this;
	}

	public void stop() {
		MSMQSessionManager.objects = null;
	}

	/** The messages waiting on the queue of the format name (e.g. DIRECT=OS:host\private$\orders), each a map of its properties. */
	public synchronized List<Map<String, Object>> messages(String formatName) {
		return new ArrayList<Map<String, Object>>(queue(formatName));
	}

	/** The body of the message, as the bytes sent. */
	public static byte[] body(Map<String, Object> message) {
		return (byte[]) message.get("body");
	}

	private LinkedList<Map<String, Object>> queue(String formatName) {
		return queues.computeIfAbsent(formatName.toLowerCase(), n -> new LinkedList<Map<String, Object>>());
	}

	private IJIDispatch create(String progId) {
		switch (progId) {
		case "MSMQ.MSMQQueueInfo":
			return dispatch(new QueueInfo());
		case "MSMQ.MSMQMessage":
			return dispatch(new Message(new HashMap<String, Object>()));
		case "MSMQ.MSMQTransactionDispenser":
			return dispatch((name, args) -> {
				if (!name.equals("begintransaction")) {
					throw new UnsupportedOperationException(name);
				}
				return dispatch(new Transaction());
			});
		default:
			throw new IllegalArgumentException("No COM class " + progId);
		}
	}

	private class QueueInfo implements ComObject {
		private String formatName;

		@Override
		public Object call(String name, Object[] args) {
			if (!name.equals("open")) {
				throw new UnsupportedOperationException(name);
			}
			// MSMQ's Open takes an access mode and a share mode, but this stub ignores both, so a
			// queue opened only for sending can still peek and receive, which MSMQ does not allow.
			return dispatch(new Queue(formatName));
		}

		@Override
		public void put(String name, JIVariant value) throws JIException {
			if (!name.equals("formatname")) {
				throw new UnsupportedOperationException(name);
			}
			formatName = value.getObjectAsString2();
		}
	}

	private class Queue implements ComObject {
		private final String formatName;
		private boolean open = true;

		Queue(String formatName) {
			this.formatName = formatName;
		}

		@Override
		public Object call(String name, Object[] args) throws Exception {
			synchronized (MSMQService.this) {
				LinkedList<Map<String, Object>> queue = queue(formatName);
				switch (name) {
				case "receive":
					// Receive never waits here: it returns null at once on an empty queue and
					// ignores any timeout argument, whereas MSMQ's Receive waits up to its
					// ReceiveTimeout, which by default has no limit.
					Map<String, Object> received = queue.poll();
					Object txn = target(args[0]);
					if (received != null && txn instanceof Transaction) {
						((Transaction) txn).received.add(new Object[] { queue, received });
					}
					return received == null ? null : dispatch(new Message(received));
				case "peek":
					long until = System.currentTimeMillis() + ((JIVariant) args[2]).getObjectAsInt();
					while (queue.isEmpty() && System.currentTimeMillis() < until) {
						MSMQService.this.wait(Math.max(1, until - System.currentTimeMillis()));
					}
					return queue.isEmpty() ? null : dispatch(new Message(new HashMap<String, Object>(queue.peek())));
				case "purge":
					queue.clear();
					return null;
				case "close":
					open = false;
					return null;
				default:
					throw new UnsupportedOperationException(name);
				}
			}
		}

		@Override
		public JIVariant get(String name) {
			if (!name.equals("isopen2")) {
				throw new UnsupportedOperationException(name);
			}
			return new JIVariant(open);
		}
	}

	private class Message implements ComObject {
		private final Map<String, Object> properties;

		Message(Map<String, Object> properties) {
			this.properties = properties;
		}

		@Override
		public Object call(String name, Object[] args) {
			if (!name.equals("send")) {
				throw new UnsupportedOperationException(name);
			}
			Map<String, Object> sent = new HashMap<String, Object>(properties);
			Date now = new Date();
			// Both times are the same instant here, whereas MSMQ sets the arrived time when the
			// message reaches the destination queue, so it can come later than the sent time.
			sent.put("senttime", now);
			sent.put("arrivedtime", now);
			Queue queue = (Queue) target(args[0]);
			Object txn = target(args[1]);
			synchronized (MSMQService.this) {
				if (txn instanceof Transaction) {
					((Transaction) txn).sent.add(new Object[] { queue(queue.formatName), sent });
				} else {
					queue(queue.formatName).add(sent);
					MSMQService.this.notifyAll();
				}
			}
			return null;
		}

		@Override
		public JIVariant get(String name) {
			Object value = properties.get(name);
			if (value instanceof byte[]) {
				byte[] bytes = (byte[]) value;
				JIUnsignedByte[] data = new JIUnsignedByte[bytes.length];
				for (int i = 0; i < bytes.length; i++) {
					data[i] = (JIUnsignedByte) JIUnsignedFactory.getUnsigned(Short.valueOf((short) (bytes[i] & 0xff)),
							JIFlags.FLAG_REPRESENTATION_UNSIGNED_BYTE);
				}
				return new JIVariant(new JIArray(data, true));
			}
			if (value instanceof Integer) {
				return new JIVariant((Integer) value);
			}
			if (value instanceof Date) {
				return new JIVariant((Date) value);
			}
			// A property never set reads as an empty string in this stub, whereas MSMQ gives each
			// message property its typed default, such as a Priority of 3.
			return new JIVariant(new JIString(value == null ? "" : value.toString()));
		}

		@Override
		public void put(String name, JIVariant value) throws JIException {
			Object v = value.getObject();
			if (v instanceof JIArray) {
				JIUnsignedByte[] data = (JIUnsignedByte[]) ((JIArray) v).getArrayInstance();
				byte[] bytes = new byte[data.length];
				for (int i = 0; i < data.length; i++) {
					bytes[i] = (byte) data[i].getValue().intValue();
				}
				v = bytes;
			} else if (v instanceof JIString) {
				v = ((JIString) v).getString();
			}
			properties.put(name, v);
		}
	}

	/** Sends held back and receives taken back until the transaction ends. */
	private class Transaction implements ComObject {
		final List<Object[]> sent = new ArrayList<Object[]>();
		final List<Object[]> received = new ArrayList<Object[]>();

		@Override
		@SuppressWarnings("unchecked")
		public Object call(String name, Object[] args) {
			synchronized (MSMQService.this) {
				if (name.equals("commit")) {
					for (Object[] s : sent) {
						((LinkedList<Map<String, Object>>) s[0]).add((Map<String, Object>) s[1]);
					}
				} else if (name.equals("abort")) {
					for (int i = received.size() - 1; i >= 0; i--) {
						((LinkedList<Map<String, Object>>) received.get(i)[0]).addFirst((Map<String, Object>) received.get(i)[1]);
					}
				} else {
					throw new UnsupportedOperationException(name);
				}
				sent.clear();
				received.clear();
				MSMQService.this.notifyAll();
			}
			return null;
		}
	}

	/** The stand-in object behind a dispatch of this service, or null for any other argument. */
	private static Object target(Object arg) {
		if (arg != null && Proxy.isProxyClass(arg.getClass()) && Proxy.getInvocationHandler(arg) instanceof Handler) {
			return ((Handler) Proxy.getInvocationHandler(arg)).object;
		}
		return null;
	}

	private static IJIDispatch dispatch(ComObject object) {
		return (IJIDispatch) Proxy.newProxyInstance(MSMQService.class.getClassLoader(), new Class<?>[] { IJIDispatch.class },
				new Handler(object));
	}

	/** The automation calls the adapters make on a dispatch: methods, property get and put. */
	private static class Handler implements InvocationHandler {
		final ComObject object;

		Handler(ComObject object) {
			this.object = object;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = args != null && args.length > 0 && args[0] instanceof String ? ((String) args[0]).toLowerCase() : null;
			switch (method.getName()) {
			case "callMethod":
			case "callMethodA":
				Object result = object.call(name, args.length > 1 ? (Object[]) args[1] : new Object[0]);
				JIVariant value = result == null ? JIVariant.EMPTY() : new JIVariant((IJIDispatch) result);
				return method.getReturnType() == void.class ? null : method.getReturnType().isArray() ? new JIVariant[] { value } : value;
			case "get":
				return object.get(name);
			case "put":
				object.put(name, (JIVariant) args[1]);
				return null;
			case "queryInterface":
				return proxy;
			case "isDispatchSupported":
				return true;
			case "isLocalReference":
				return false;
			case "getInterfaceIdentifier":
				// not IDispatch's own IID, so J-Interop hands this object on as it is
				return object.getClass().getName();
			case "getAssociatedSession":
				return null;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return "MSMQ stand-in " + object.getClass().getSimpleName();
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		}
	}
}
