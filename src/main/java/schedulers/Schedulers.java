package schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors that a Single can run its work on.
 */
public final class Schedulers {

    private static final ExecutorService io = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "dogmob-io");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Background threads for requests and other blocking work.
     */
    public static Executor io() {
        return io;
    }
}
