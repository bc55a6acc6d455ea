package com.torlaren.vip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torlaren.network.NetWorkApp;
import com.torlaren.network.connect.volley.RequestManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part in tests: each test has a new Application, which the library singletons must use. */
public final class Host {

    private Host() {
    }

    /**
     * NetWorkApp.init(Application) keeps the first Application of the process, as on a device; a test
     * gets a new one, so RequestManager is bound to it here.
     */
    public static void rebind() {
        RequestManager.getInstance().getRequestQueue().stop();
        NetWorkApp.init(RuntimeEnvironment.getApplication(), NetWorkApp.getOptions());
    }

    /**
     * Runs the main looper, its clock going with real time, while worker threads (Volley, downloads)
     * finish, for at most ten seconds.
     */

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
