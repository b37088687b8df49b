/*
 * Subscriber contract: dispatch one event across a pool, filter by sender tag, and stop delivery
 * early.
 */
package com.welnonix.android.rcbox.eventsManager;

import java.util.HashMap;

public interface ISubscriber {

    void dispatchEventsToObserver(HashMap<Object, ISubscriber> observerPool, int eventType, String action, Object object, Object sendTag);

    boolean killEvent(int eventType, String action, Object object);

    boolean isFilterByTag(Object sendTag);

}
