package app.idling;

/**
 * Told each time IdlingRegistry's busy count changes.
 */
public interface IdleCallback {

    void onStateChanged();
}
