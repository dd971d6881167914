/* Runs every job as an app would, printing one line a job. */
package com.tellelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.tellelin.googlesignin.TellelinGoogleSignIn;
import com.tellelin.push.TellelinPush;
import com.tellelin.stubs.PlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TellelinExample {

    /**
     * Robolectric builds and starts a real Activity. It serves as the context for every call
     * below, and openSettings starts its intent from it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test public void run() throws Exception {
        // Must run before any Firebase or sign-in call, because it registers the token service and
        // credential provider that the later jobs use.
        PlayServices.install(activity);
        // Without a com.google account, signIn answers with a NO_CREDENTIAL error instead of a
        // token, as the sign-in test shows.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ana@gmail.com", "com.google"));

        System.out.println("available: " + TellelinPush.available(activity));
        getToken("getToken");
        TellelinPush.deleteToken(activity);
        System.out.println("deleteToken: done");
        Thread.sleep(500); // the token is revoked on a background thread
        getToken("getToken again");
        // The push test shows these names label the channels tellelin_bonus and tellelin_training,
        // and a second call renames them rather than adding more.
        TellelinPush.createChannels(activity, "Bônus", "Treino");
        System.out.println("createChannels: done");
        System.out.println("enabled: " + TellelinPush.enabled(activity));
        TellelinPush.openSettings(activity);
        // getNextStartedActivity returns the intent that openSettings started from this activity,
        // or null if none was started.
        System.out.println("openSettings: " + shadowOf(activity).getNextStartedActivity());

        // The callback may fire on another thread, so its answer goes through a future; get waits
        // up to 10 seconds and throws TimeoutException if neither callback fires.
        CompletableFuture<String> signIn = new CompletableFuture<>();
        TellelinGoogleSignIn.signIn(activity, "web-client-id.apps.googleusercontent.com", new TellelinGoogleSignIn.Callback() {
            @Override public void onToken(String idToken) { signIn.complete("idToken " + idToken); }
            @Override public void onError(String code, String message) { signIn.complete(code + " " + message); }
        });
        System.out.println("signIn: " + signIn.get(10, TimeUnit.SECONDS));

        File file = new File(activity.getCacheDir(), "share.txt");
        Files.writeString(file.toPath(), "Tellelin");
        // getUriForFile throws IllegalArgumentException if no provider with this authority covers
        // the file's folder; the cache folder is covered, as FileProviderTest checks.
        Uri uri = FileProvider.getUriForFile(activity, "com.tellelin.app.fileprovider", file);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            System.out.println("FileProvider: " + uri + " " + new String(in.readAllBytes()));
        }
    }

    /**
     * Draining the main looper afterwards lets a callback posted to the main thread print before
     * this method returns.
     */
    private void getToken(String job) {
        TellelinPush.getToken(activity, new TellelinPush.Callback() {
            @Override public void onToken(String token) { System.out.println(job + ": " + token); }
            @Override public void onError(String message) { System.out.println(job + ": error " + message); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
