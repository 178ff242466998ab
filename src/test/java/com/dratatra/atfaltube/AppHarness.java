package com.dratatra.atfaltube;

import android.content.Intent;
import android.os.Looper;

import com.dratatra.atfaltube.database.ContentDao;
import com.dratatra.atfaltube.database.DatabaseHelper;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.helpers.MusicManager;
import com.dratatra.atfaltube.helpers.PaymentHelper;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.network.api.RequestManager;
import com.dratatra.atfaltube.network.api.ServerApi;
import com.dratatra.atfaltube.view.activites.VideoViewActivity;
import com.dratatra.atfaltube.view.activites.VideosListActivity;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: one content-server stand-in for the whole run, the app pointed at it through the
 * content.server setting, and the app's singletons and static screen state cleared between tests, as
 * a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Created once, when the class loads, and shared by every test in the run.
     */
    protected static final ContentServer server;

    static {
        try {
            // Port 0 takes any free port. The content.data property must be set: a null path
            // throws here and fails class setup.
            server = new ContentServer(0, Paths.get(System.getProperty("content.data")));
            server.start();
        } catch (Exception e) {
            // Wrapping the failure makes every test of the run fail at class setup instead of
            // later, one by one.
            throw new ExceptionInInitializerError(e);
        }
        // Set during class load, so the setting exists before any test starts the app.
        System.setProperty("content.server", server.baseUrl());
    }

    @Before
    public void pointQueueAtThisApp() throws Exception {
        // Robolectric makes a new application for each test, so the static queue is pointed at the
        // queue of the current one.
        setStatic(RequestManager.class, "requestQueue", App.getInstance().getRequestQueue());
    }

    @After
    public void clearProcessState() throws Exception {
        // Volley drops a cancelled request's reply, so no reply still on its way reaches the next test.
        App.getInstance().getRequestQueue().cancelAll(request -> true);
        // The database is closed before its singleton is dropped, so the next getInstance opens a
        // new connection and the old one is not left open.
        DatabaseHelper.getInstance(App.getInstance()).close();
        setStatic(DatabaseHelper.class, "instance", null);
        setStatic(ContentDao.class, "instance", null);
        setStatic(PreferenceStore.class, "instance", null);
        setStatic(ServerApi.class, "instance", null);
        setStatic(RequestManager.class, "instance", null);
        setStatic(PaymentHelper.class, "instance", null);
        setStatic(FontManager.class, "instance", null);
        setStatic(Picasso.class, "singleton", null);
        // Each test gets a new map, so players from one test never reach the next.
        setStatic(MusicManager.class, "players", new HashMap<>());
        setStatic(MusicManager.class, "currentMusic", -1);
        setStatic(VideosListActivity.class, "videoList", null);
        setStatic(VideosListActivity.class, "searchQuery", null);
        setStatic(VideoViewActivity.class, "videoList", null);
        setStatic(VideoViewActivity.class, "currentVideo", null);
        setStatic(VideoViewActivity.class, "player", null);
    }

    /**
     * The field must be static, because null is passed as the target. setAccessible lets private
     * fields be written.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main thread until the condition holds (network replies, loaders), or fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is wall-clock time. idle() runs only what is due now and does not move the
        // looper clock forward.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep lets background threads post their replies to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the services that the app has started since the last call, as Android would. */
    protected static void runStartedServices() throws Exception {
        Intent intent;
        // The loop runs until none are left, so services started by a service during this call
        // also run.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // Each service is built new, so its first start is given start id 1.
            Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
    }

    /** Stores a signed-in user, as EmailRequestActivity does. */
    protected static void signIn(String userId, String status, int membershipPeriod) {
        PreferenceStore preferences = PreferenceStore.getInstance();
        preferences.putString("user_id", userId);
        preferences.putString("status", status);
        preferences.putInt("membershipPeriod", membershipPeriod);
    }
}
