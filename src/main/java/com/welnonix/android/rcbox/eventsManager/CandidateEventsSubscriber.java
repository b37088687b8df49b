/*
 * Fans one candidate event out to a pool of subscribers. The action string picks which of five
 * candidate callbacks runs, and any other action goes to killEvent. Subclasses override only the
 * callbacks they need; every default returns false, so by default nothing is filtered and delivery
 * goes on. A callback that returns true ends the loop, and the remaining subscribers in the pool
 * never see the event.
 */
package com.welnonix.android.rcbox.eventsManager;

import com.welnonix.android.rcbox.bean.CandidateBean;
import com.welnonix.android.rcbox.config.Const;

import java.util.HashMap;
import java.util.Map;

public abstract class CandidateEventsSubscriber implements ISubscriber {

	@Override
	public final void dispatchEventsToObserver(HashMap<Object, ISubscriber> observerPool, int eventType, String action, Object object, Object sendTag) {
		// pattern stays 0 when the action matches none of the five constants, which sends each
		// subscriber to killEvent with the raw action and object.
		int pattern = 0;
		if(Const.ACTION_EVENT_COLLECTION_CANDIDATE_CHANGED.equals(action)) {
			pattern = 1;
		} else if(Const.ACTION_EVENT_CREATED_CANDIDATE.equals(action)) {
			pattern = 2;
		} else if(Const.ACTION_EVENT_MODIFY_NEW_CANDIDATE.equals(action)) {
			pattern = 3;
		} else if(Const.ACTION_EVENT_DELETED_CREATED_CANDIDATE.equals(action)) {
			pattern = 4;
		} else if(Const.ACTION_EVENT_SHOULD_RESET_SCAN_HISTORY.equals(action)) {
			pattern = 5;
		}
		// HashMap iteration order is unspecified, so which subscribers are skipped after one
		// returns true is not fixed.
		for (Map.Entry<Object, ISubscriber> subscriberEntry : observerPool.entrySet()) {
			// Every value in the pool must be a CandidateEventsSubscriber, or this cast throws
			// ClassCastException and ends the dispatch.
			CandidateEventsSubscriber subscriber = (CandidateEventsSubscriber) subscriberEntry.getValue();
			// A null sendTag skips filtering entirely; otherwise each subscriber decides for
			// itself whether to ignore tagged events.
			if(null != sendTag && subscriber.isFilterByTag(sendTag)) continue;
			boolean killMySelf = false;
			switch (pattern) {
				case 1:
					// object must be a CandidateBean or null for this cast to pass, and the
					// handlers always receive null as sendTag.
					killMySelf = subscriber.onCandidateCollectionStatusChangedObserver(eventType, (CandidateBean) object, null);
					break;
				case 2:
					killMySelf = subscriber.onNewCandidateCreatedObserver(eventType, (CandidateBean) object, null);
					break;
				case 3:
					killMySelf = subscriber.onNewCandidateModifiedObserver(eventType, (CandidateBean) object, null);
					break;
				case 4:
					killMySelf = subscriber.onNewCandidateDeletedObserver(eventType, (CandidateBean) object, null);
					break;
				case 5:
					killMySelf = subscriber.onCandidateBeWatchedObserver(eventType, (CandidateBean) object, null);
					break;
				default:
					killMySelf = subscriber.killEvent(eventType, action, object);
					break;
			}
			if(killMySelf) break;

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

	public boolean onCandidateCollectionStatusChangedObserver(int eventType, CandidateBean candidateBean, Object sendTag){ return false; }

	public boolean onNewCandidateCreatedObserver(int eventType, CandidateBean candidateBean, Object sendTag){ return false; }

	public boolean onNewCandidateModifiedObserver(int eventType, CandidateBean candidateBean, Object sendTag){ return false; }

	public boolean onNewCandidateDeletedObserver(int eventType, CandidateBean candidateBean, Object sendTag){ return false; }

	public boolean onCandidateBeWatchedObserver(int eventType, CandidateBean candidateBean, Object sendTag){ return false; }

}
