/*
 * Keeps one subscriber map per subscriber class, keyed by owner, and delivers each posted event to
 * the target pool and then to the DefaultEventsSubscriber pool. Subscribing, unsubscribing and
 * copying pools happen under the instance lock, while dispatch runs outside it on copies, so
 * callbacks can subscribe, unsubscribe or post again without hitting concurrent modification.
 * Every post takes a new serial number as its eventType.
 */
package com.welnonix.android.rcbox.eventsManager;

import java.util.HashMap;

/**
 * 页面之间的事件总线。
 * 每一种订阅者类型（如 CandidateEventsSubscriber）对应一个订阅池，池中以订阅者的所有者（通常是页面）为key，
 * 同一个所有者在同一个池中只保留一个订阅者。
 * 投递到某个池的事件同时也会转给 DefaultEventsSubscriber 的池，默认订阅者因此能收到所有事件。
 */
public class UIEventsObservable {

    private static UIEventsObservable mInstance;

    private final HashMap<Class<? extends ISubscriber>, HashMap<Object, ISubscriber>> subscriberPools = new HashMap<>();

    /**
     * 事件序号，每投递一次加一，作为 eventType 交给订阅者
     */
    private int eventSerialNumber;

    private UIEventsObservable() {
    }

    public static synchronized UIEventsObservable getInstance() {
        if (mInstance == null) {
            mInstance = new UIEventsObservable();
        }
        return mInstance;
    }

    /**
     * 订阅事件
     *
     * @param cls        订阅者类型，决定放入哪个订阅池
     * @param owner      订阅者的所有者，取消订阅时使用
     * @param subscriber 订阅者
     */
    public synchronized void subscribeEvent(Class<? extends ISubscriber> cls, Object owner, ISubscriber subscriber) {
        if (cls == null || owner == null || subscriber == null) {
            return;
        }
        HashMap<Object, ISubscriber> pool = subscriberPools.get(cls);
        if (pool == null) {
            pool = new HashMap<>();
            subscriberPools.put(cls, pool);
        }
        // put replaces any earlier subscriber registered by the same owner in this pool.
        pool.put(owner, subscriber);
    }

    /**
     * 取消订阅
     */
    public synchronized void stopSubscribeEvent(Class<? extends ISubscriber> cls, Object owner) {
        HashMap<Object, ISubscriber> pool = subscriberPools.get(cls);
        if (pool != null) {
            pool.remove(owner);
            if (pool.isEmpty()) {
                subscriberPools.remove(cls);
            }
        }
    }

    /**
     * 投递事件给 DefaultEventsSubscriber 的订阅池
     */
    public void postEvent(String action, Object object, Object sendTag) {
        postEvent(DefaultEventsSubscriber.class, action, object, sendTag);
    }

    /**
     * 投递事件给 cls 的订阅池，再转给 DefaultEventsSubscriber 的订阅池
     *
     * @param cls     订阅者类型
     * @param action  事件名
     * @param object  事件携带的数据
     * @param sendTag 发送标记，订阅者可通过 isFilterByTag 跳过它（通常用来跳过发送者自己）
     */
    public void postEvent(Class<? extends ISubscriber> cls, String action, Object object, Object sendTag) {
        HashMap<Object, ISubscriber> pool;
        HashMap<Object, ISubscriber> defaultPool = null;
        int eventType;
        synchronized (this) {
            // Pre-increment, so the first event gets 1; the int wraps to negative values after
            // Integer.MAX_VALUE posts.
            eventType = ++eventSerialNumber;
            // 分发的是池的副本，订阅者在回调中订阅或取消订阅不影响本次分发
            pool = copyPool(cls);
            // When the target already is the default pool, skipping the second copy stops default
            // subscribers from receiving the same event twice.
            if (cls != DefaultEventsSubscriber.class) {
                defaultPool = copyPool(DefaultEventsSubscriber.class);
            }
        }
        dispatch(pool, eventType, action, object, sendTag);
        dispatch(defaultPool, eventType, action, object, sendTag);
    }

    private HashMap<Object, ISubscriber> copyPool(Class<? extends ISubscriber> cls) {
        HashMap<Object, ISubscriber> pool = subscriberPools.get(cls);
        return pool == null || pool.isEmpty() ? null : new HashMap<>(pool);
    }

    /**
     * 整个池交给池中任意一个订阅者，由订阅者类型自己的 dispatchEventsToObserver 逐个分发
     */
    private void dispatch(HashMap<Object, ISubscriber> pool, int eventType, String action, Object object, Object sendTag) {
        if (pool != null) {
            // HashMap order is unspecified, so any subscriber may act as dispatcher; that only
            // matters if subscribers in one pool implement dispatchEventsToObserver differently,
            // and DefaultEventsSubscriber declares it final.
            ISubscriber dispatcher = pool.values().iterator().next();
            dispatcher.dispatchEventsToObserver(pool, eventType, action, object, sendTag);
        }
    }
}
