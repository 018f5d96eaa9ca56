/*
 * One shared bus keeps a subscriber list per event class; register, unregister and the snapshot
 * taken in post all lock the bus itself.
 */
package com.velnolix.sina.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按事件类型分发：post(event) 调用每个订阅者的 onEvent(该事件类型)，在发送线程上执行
 */
public class EventBus {
	private static final EventBus defaultBus = new EventBus();
	private final Map<Class<?>, List<Object>> subscribers = new HashMap<Class<?>, List<Object>>();

	public static EventBus getDefault() {
		return defaultBus;
	}

	public synchronized void register(Object subscriber, Class<?> eventClass) {
		if (!subscribers.containsKey(eventClass)) {
			subscribers.put(eventClass, new ArrayList<Object>());
		}
		subscribers.get(eventClass).add(subscriber);
	}

	public synchronized void unregister(Object subscriber, Class<?> eventClass) {
		if (subscribers.containsKey(eventClass)) {
			subscribers.get(eventClass).remove(subscriber);
		}
	}

	public void post(Object event) {
		List<Object> targets;
		synchronized (this) {
			List<Object> registered = subscribers.get(event.getClass());
			// Delivering from a copy lets handlers register or unregister without disturbing the
			// loop; a class nobody registered gives an empty list.
			targets = registered == null ? new ArrayList<Object>() : new ArrayList<Object>(registered);
		}
		for (Object subscriber : targets) {
			try {
				// Needs a public onEvent whose parameter type is exactly the event class; a
				// missing method or a throwing handler aborts delivery with IllegalStateException.
				subscriber.getClass().getMethod("onEvent", event.getClass()).invoke(subscriber, event);
			} catch (Exception e) {
				throw new IllegalStateException(subscriber + " can't take " + event.getClass().getName(), e);
			}
		}
	}
}
