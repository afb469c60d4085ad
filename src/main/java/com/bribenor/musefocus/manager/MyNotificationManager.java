package com.bribenor.musefocus.manager;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * In-app event bus for player events. Observers register per event id; posting an event calls
 * each observer registered for it on the posting thread.
 */
public class MyNotificationManager {

    /**
     * The ids are keys in the observers array, so each event needs its own number.
     */
    public static final int audioProgressDidChanged = 1;
    public static final int audioDidReset = 2;
    public static final int audioPlayStateChanged = 3;
    public static final int audioDidStarted = 4;
    public static final int newaudioloaded = 5;

    private static volatile MyNotificationManager Instance = null;

    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers =
            new SparseArray<ArrayList<NotificationCenterDelegate>>();

    /**
     * newSongLoaded gets only newaudioloaded events; every other id goes to
     * didReceivedNotification.
     */
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);

        void newSongLoaded(Object... args);
    }

    public static MyNotificationManager getInstance() {
        MyNotificationManager localInstance = Instance;
        if (localInstance == null) {
            synchronized (MyNotificationManager.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MyNotificationManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * An observer already registered for the id is not added twice.
     */
    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<NotificationCenterDelegate>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            // An observer not registered is ignored; an emptied list stays in the array.
            list.remove(observer);
        }
    }

    /**
     * newaudioloaded reaches observers through newSongLoaded, every other id through
     * didReceivedNotification. A copy of the list is walked, so an observer may unregister while
     * it is called.
     */
    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> list;
        // Only the copy is made under the lock; observers run outside it, so they may add or
        // remove observers without ConcurrentModificationException.
        synchronized (this) {
            ArrayList<NotificationCenterDelegate> registered = observers.get(id);
            if (registered == null) {
                // No observer has ever registered for this id, so the event is dropped.
                return;
            }
            list = new ArrayList<NotificationCenterDelegate>(registered);
        }
        for (NotificationCenterDelegate observer : list) {
            // newSongLoaded is not given the id.
            if (id == newaudioloaded) {
                observer.newSongLoaded(args);
            } else {
                observer.didReceivedNotification(id, args);
            }
        }
    }
}
