/*
 * A Robolectric test of UIEventsObservable, the singleton event bus. Subscribers are registered
 * under a subscriber class and an owner object, and a post names an action, an object and a sender
 * tag, and may also name a class. A subscriber can skip a post through isFilterByTag, or stop
 * delivery to later subscribers by returning true from killEvent. The bus outlives the test, so
 * every registration is removed by owner in the finally block.
 */
package com.welnonix.android.rcbox;

import static org.junit.Assert.assertEquals;

import com.welnonix.android.rcbox.eventsManager.CandidateEventsSubscriber;
import com.welnonix.android.rcbox.eventsManager.DefaultEventsSubscriber;
import com.welnonix.android.rcbox.eventsManager.ISubscriber;
import com.welnonix.android.rcbox.eventsManager.UIEventsObservable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The event bus: a post reaches the other pages' subscribers, skips the poster by its tag, and stops at a kill. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    // an action no screen handles, so subscribers left by other tests' screens stay out of the way
    private static final String ACTION = "action_events_test";
    private final List<String> got = new ArrayList<>();
    /**
     * Sender tags are compared by identity: posterTag marks the poster's own posts, and accountTag
     * is one that the default subscriber ignores.
     */
    private final Object posterTag = new Object(), accountTag = new Object();

    private CandidateEventsSubscriber candidate(String name, boolean kill) {
        return new CandidateEventsSubscriber() {
            @Override
            public boolean isFilterByTag(Object sendTag) {
                // Only the subscriber named poster filters, and only its own tag.
                return "poster".equals(name) && sendTag == posterTag;
            }

            @Override
            public boolean killEvent(int eventType, String action, Object object) {
                got.add(name + " " + action + " " + object);
                return kill;
            }
        };
    }

    @Test
    public void postSkipsPosterReachesOthersAndStopsAtKill() {
        UIEventsObservable bus = UIEventsObservable.getInstance();
        Object[] owners = {new Object(), new Object(), new Object(), new Object()};
        // Pairs each owner with the class it was registered under, which stopSubscribeEvent needs;
        // owners[0] also gains a killer later and is removed once.
        List<Class<? extends ISubscriber>> pools = Arrays.asList(CandidateEventsSubscriber.class,
                CandidateEventsSubscriber.class, DefaultEventsSubscriber.class, CandidateEventsSubscriber.class);
        try {
            bus.subscribeEvent(CandidateEventsSubscriber.class, owners[0], candidate("poster", false));
            bus.subscribeEvent(CandidateEventsSubscriber.class, owners[1], candidate("other", false));
            bus.subscribeEvent(DefaultEventsSubscriber.class, owners[2], new DefaultEventsSubscriber() {
                @Override
                public boolean isFilterByTag(Object sendTag) {
                    return sendTag == accountTag;
                }

                @Override
                public boolean killEvent(int eventType, String action, Object object) {
                    got.add("default " + action + " " + object);
                    return false;
                }
            });
            // A post to the candidate class also reaches the default subscriber after the
            // candidate ones, while poster skips its own tag.
            bus.postEvent(CandidateEventsSubscriber.class, ACTION, "x", posterTag);
            assertEquals(Arrays.asList("other " + ACTION + " x", "default " + ACTION + " x"), got);

            got.clear();
            // A post with no class reaches no candidate subscriber, and the default subscriber
            // filters accountTag, so nothing arrives.
            bus.postEvent(ACTION, "y", accountTag);
            assertEquals(Arrays.asList(), got);
            // With posterTag, only the default subscriber hears it.
            bus.postEvent(ACTION, "y", posterTag);
            assertEquals(Arrays.asList("default " + ACTION + " y"), got);

            // two subscribers that kill the event: the first reached stops it, the other gets nothing
            bus.subscribeEvent(CandidateEventsSubscriber.class, owners[0], candidate("killer", true));
            bus.subscribeEvent(CandidateEventsSubscriber.class, owners[3], candidate("killer", true));
            got.clear();
            bus.postEvent(CandidateEventsSubscriber.class, ACTION, "z", null);
            // Exactly one killer records the event, whichever is reached first.
            assertEquals(1, got.stream().filter(s -> s.startsWith("killer")).count());
            // The default subscriber still gets the event last, so a kill stops only the remaining
            // candidate subscribers.
            assertEquals(got.get(got.size() - 1), "default " + ACTION + " z");
        } finally {
            for (int i = 0; i < owners.length; i++) {
                bus.stopSubscribeEvent(pools.get(i), owners[i]);
            }
        }
    }
}
