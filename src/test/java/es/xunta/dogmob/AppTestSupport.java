package es.xunta.dogmob;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stub.GazetteApiStub;

/**
 * Starts the stubs/ API replacement once and points the app at it; waits for the app's work.
 */
public final class AppTestSupport {

    private static GazetteApiStub server;

    public static synchronized String startApi() throws Exception {
        if (server == null) {
            server = GazetteApiStub.start(Paths.get("stubs/gazette-data.json"));
        }
        System.setProperty("dogmob.api.url", server.baseUrl());
        return server.baseUrl();
    }

    /**
     * Runs the UI thread's tasks until the condition holds, failing after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
