// Stand-in for the UC game SDK's EventPublisher: publish(n, args) calls, with args, every method
// marked @Subscribe(event = n) of every attached receiver.
package cn.uc.gamesdk.even;

import cn.uc.gamesdk.log.Logger;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventPublisher {
	private static final EventPublisher instance = new EventPublisher();
	private final List<BaseReceiver> receivers = new CopyOnWriteArrayList<BaseReceiver>();

	public static EventPublisher instance() {
		return instance;
	}

	void register(BaseReceiver receiver) {
		receivers.add(receiver);
	}

	void unregister(BaseReceiver receiver) {
		receivers.remove(receiver);
	}

	public void publish(int event, Object... args) {
		for (BaseReceiver receiver : receivers) {
			for (Class<?> c = receiver.getClass(); c != BaseReceiver.class; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					Subscribe s = m.getAnnotation(Subscribe.class);
					if (s == null || s.event() != event || m.getParameterTypes().length != args.length) {
						continue;
					}
					try {
						m.setAccessible(true);
						m.invoke(receiver, args);
					} catch (Exception e) {
						Logger.getInstance().e("EventPublisher", "publish", "event " + event, e, 2);
					}
				}
			}
		}
	}
}
