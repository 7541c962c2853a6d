/*
 * Creates one shared EventBus on the first getBus call. It is built so that exceptions thrown in
 * subscribers are rethrown rather than only logged.
 */
package nl.telvevel.ibabsandroid.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {

    private static EventBus bus;

    public static EventBus getBus() {
        if (bus == null) {
            bus = EventBus.builder().throwSubscriberException(true).build();
        }
        return bus;
    }
}
