package com.fenmetia.lifelong;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lifelong.backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Each test runs against a fresh backend replacement on server_url's port, with its own data file. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Picasso keeps a static singleton built from the first context. Clearing it gives each
        // test a fresh instance for its own application.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // Port 8787 must match server_url's port. Each test loads the data file afresh.
        backend = new Backend("src/test/resources/backend-data.json", 8787);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static SharedPreferences cypherData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CYPHER_DATA", Context.MODE_PRIVATE);
    }

    /** Lets replies through the paused main looper until the condition holds (about 10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean done = condition.call();
        // The condition is checked once before any wait. Then 200 rounds of 50 ms sleep plus
        // looper idling bound the wait.
        for (int i = 0; i < 200 && !done; i++) {
            Thread.sleep(50);
            // The sleep lets the HTTP thread answer; idling then runs what it posted to the main
            // looper.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            done = condition.call();
        }
        assertTrue("timed out", done);
    }

    /** One call straight to the backend, as another client of it would make. */
    protected JSONObject call(String tag, String... keysAndValues) throws Exception {
        Map<String, String> form = new HashMap<>();
        // Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Goes to the backend directly, past the app and its HTTP client.
        return backend.answer(tag, form);
    }
}
