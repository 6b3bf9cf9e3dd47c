package com.quaveto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import Config.ConstValue;
import adapters.PrefManager;
import backend.StubServer;

/** What the tests share: the stub back end, laid anew, and waiting for the app's answers. */
public class TestSupport {

    /**
     * Starts the stub back end once and lays its seed data anew; the app is past its first launch,
     * so LoginActivity asks for no permissions.
     */
    public static StubServer server() throws Exception {
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        StubServer server = StubServer.ensureStarted();
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Runs the main looper for a while, so that any answer on its way has come. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Stores the prefs that logging in as that seeded user writes. */
    public static void loggedInAs(String id, String name, String mobile, String code) {
        RuntimeEnvironment.getApplication().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).edit()
                .putString("userid", id).putString("user_name", name).putString("user_mobile", mobile)
                .putString("user_code", code).commit();
    }
}
