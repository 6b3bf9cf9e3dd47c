package com.quaveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;

import Config.ConstValue;
import adapters.PrefManager;
import backend.StubServer;

/** What the tests share: the stub back end, laid anew, and waiting for the app's answers. */
public class TestSupport {

    /**
     * Starts the stub back end once and lays its seed data anew, and empties the Firebase replacement;
     * the app is past its first launch, so LoginActivity asks for no permissions.
     */
    public static StubServer server() throws Exception {
        new PrefManager(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        StubServer server = StubServer.ensureStarted();
        server.reset();
        FirebaseDatabase.reset();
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

    /** The stub back end's last notification row, once it has that many. */
    public static JSONObject lastNotification(StubServer server, final int count) throws Exception {
        final JSONArray notifications = server.db.getJSONArray("notifications");
        waitFor(() -> notifications.length() == count);
        return notifications.getJSONObject(count - 1);
    }

    /** Runs the main looper for a while, so that any answer on its way has come. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The Firebase replacement's node at the path as a value listener hears it: maps for nodes, null when absent. */
    public static Object firebase(String path) {
        final Object[] node = new Object[1];
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference(path);
        ValueEventListener listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                node[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        reference.removeEventListener(listener);
        return node[0];
    }

    /** A chat message written straight into the Firebase replacement, as the other side's panel would. */
    public static void chatMessage(String path, String message, String type, String time) {
        HashMap<String, Object> node = new HashMap<String, Object>();
        node.put("message", message);
        node.put("type", type);
        node.put("isRead", false);
        node.put("time", time);
        FirebaseDatabase.getInstance().getReference(path).setValue(node);
    }

    /** Types the message into the chat on screen and sends it. */
    public static void send(Activity chat, String message) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(message);
        chat.findViewById(R.id.iv_send).performClick();
    }

    /** The text of the view with that id below the parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Starts the activity of that kind that the other one asked for. */
    public static <T extends Activity> T next(Activity from, Class<T> kind) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    /** Stores the prefs that logging in as that seeded user writes. */
    public static void loggedInAs(String id, String name, String mobile, String code) {
        RuntimeEnvironment.getApplication().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).edit()
                .putString("userid", id).putString("user_name", name).putString("user_mobile", mobile)
                .putString("user_code", code).commit();
    }
}
