/*
 * Base subscriber whose final dispatch loop walks a whole pool in HashMap order, skipping
 * subscribers that filter out the sender tag and stopping at the first whose killEvent returns
 * true. Subclasses override killEvent to react; by default nothing is filtered and no event is
 * consumed.
 */
package com.welnonix.android.rcbox.eventsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认的事件订阅者：所有事件都交给 killEvent 处理。
 * UIEventsObservable 把投递到其他订阅池的事件也同样转给这个池，所以这里能收到每一个事件。
 */
public abstract class DefaultEventsSubscriber implements ISubscriber {

    @Override
    public final void dispatchEventsToObserver(HashMap<Object, ISubscriber> observerPool, int eventType, String action, Object object, Object sendTag) {
        for (Map.Entry<Object, ISubscriber> subscriberEntry : observerPool.entrySet()) {
            ISubscriber subscriber = subscriberEntry.getValue();
            // 带了发送标记时，订阅者可以选择跳过（通常是发送者自己）
            if (null != sendTag && subscriber.isFilterByTag(sendTag)) continue;
            // 返回 true 时事件被拦截，不再分发给池中剩下的订阅者
            if (subscriber.killEvent(eventType, action, object)) break;
        }
    }

    @Override
    public boolean isFilterByTag(Object sendTag) {
        return false;
    }

    @Override
    public boolean killEvent(int eventType, String action, Object object) {
        return false;
    }

}
