package app.idling;

import java.util.HashSet;
import java.util.Set;

/**
 * Counts work in progress and notifies the registered listeners whenever the
 * count changes.
 */
public final class IdlingRegistry {

    /**
     * Static state: one listener set and one count are shared by the whole process. Requests run
     * on several threads, so the public methods hold the class's lock.
     */
    private final static Set<IdleCallback> listeners = new HashSet<>();

    private static int busyCount = 0;

    public static synchronized void addListener(IdleCallback callback) {

        listeners.add(callback);
    }

    public static synchronized void beginWork() {

        busyCount++;
        // Listeners run after every change, including decrements, so they can re-check isBusy().
        notifyListeners();
    }

    public static synchronized void endWork() {

        busyCount--;
        notifyListeners();
    }

    public static synchronized boolean isBusy() {

        return busyCount > 0;
    }

    public static synchronized void removeListener(IdleCallback callback) {

        // Null callbacks are ignored here. notifyListeners also skips null entries, because
        // addListener accepts null.
        if (callback != null) {
            listeners.remove(callback);
        }
    }

    private static void notifyListeners() {

        for (final IdleCallback listener : listeners) {
            if (listener != null) {
                listener.onStateChanged();
            }
        }
    }
}
