/*
 * Tests TellelinPush on a Robolectric activity. The Play services token service is installed
 * before each test, and Firebase's app instances are cleared after it, so every test initialises
 * Firebase anew. Token requests answer through a callback whose result the helper collects once
 * the main looper is drained. The channel, enabled and settings tests read Robolectric's
 * notification manager and the intent the activity started.
 */
package com.tellelin.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tellelin.stubs.PlayServices;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TellelinPushTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before public void setUp() throws Exception {
        PlayServices.install(activity);
    }

    @After public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    private String getToken() {
        // A one-element array lets the anonymous callback write the answer; it stays "no answer"
        // if no callback has run by the time the looper is idle.
        String[] answer = {"no answer"};
        TellelinPush.getToken(activity, new TellelinPush.Callback() {
            @Override public void onToken(String token) { answer[0] = token; }
            @Override public void onError(String message) { answer[0] = "error " + message; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    @Test public void availableGetTokenAndDeleteToken() throws InterruptedException {
        assertTrue(TellelinPush.available(activity));
        String token = getToken();
        // The token service builds each token as the Firebase sender id, a colon and a random
        // UUID, so the prefix is the sender id from the app's Firebase options.
        assertTrue(token, token.startsWith("123456789012:"));

        TellelinPush.deleteToken(activity);
        // deleteToken turns auto-init off at once; the assertion further down expects a later
        // getToken to have turned it back on.
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
        String next = getToken(); // the token is revoked on a background thread
        // Polls up to 100 times with 50 ms pauses, about five seconds in all, until the answer
        // differs from the deleted token.
        for (int i = 0; i < 100 && next.equals(token); i++, next = getToken()) Thread.sleep(50);
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        assertNotEquals(token, next);
        assertTrue(next, next.startsWith("123456789012:"));
    }

    @Test public void createChannelsMakesThenRenamesThem() {
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        TellelinPush.createChannels(activity, "Bônus", "Treino");
        assertEquals("Bônus", nm.getNotificationChannel("tellelin_bonus").getName());
        TellelinPush.createChannels(activity, "Bonus", "Training");
        // Still two channels after the second call: the ids stay tellelin_bonus and
        // tellelin_training, and only the names change.
        assertEquals(2, nm.getNotificationChannels().size());
        for (String[] channel : new String[][] {{"tellelin_bonus", "Bonus"}, {"tellelin_training", "Training"}}) {
            assertEquals(channel[1], nm.getNotificationChannel(channel[0]).getName());
            assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm.getNotificationChannel(channel[0]).getImportance());
        }
    }

    @Test public void enabledFollowsTheDevice() {
        assertTrue(TellelinPush.enabled(activity));
        // Robolectric's notification manager reports notifications as enabled until set otherwise,
        // so enabled reads that state rather than a stored value.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(TellelinPush.enabled(activity));
    }

    @Test public void openSettings() {
        TellelinPush.openSettings(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The flag is tested by masking because other flags may be set on the intent as well.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
