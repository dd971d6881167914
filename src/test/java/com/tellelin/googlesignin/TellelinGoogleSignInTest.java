/*
 * Tests TellelinGoogleSignIn against the GoogleAccountSheet credential provider that PlayServices
 * installs before each test. signIn answers through onToken or onError with a code, and the helper
 * folds both into one string awaited on a future. A successful sign-in gives a JWT whose payload
 * names the device account and the requested client id. The error cases are no account, a closed
 * sheet and an empty client id. The static closedByUser flag outlives a test, so tearDown resets
 * it.
 */
package com.tellelin.googlesignin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.tellelin.stubs.GoogleAccountSheet;
import com.tellelin.stubs.PlayServices;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TellelinGoogleSignInTest {

    private static final String WEB_CLIENT_ID = "web-client-id.apps.googleusercontent.com";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before public void setUp() throws Exception {
        PlayServices.install(activity);
    }

    @After public void tearDown() {
        GoogleAccountSheet.closedByUser = false;
    }

    private String signIn(String webClientId) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        TellelinGoogleSignIn.signIn(activity, webClientId, new TellelinGoogleSignIn.Callback() {
            @Override public void onToken(String idToken) { answer.complete("token " + idToken); }
            @Override public void onError(String code, String message) { answer.complete(code + " " + message); }
        });
        // Waits at most 10 seconds, so a callback that never fires ends the test with a
        // TimeoutException rather than hanging it.
        return answer.get(10, TimeUnit.SECONDS);
    }

    private void addGoogleAccount() {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ana@gmail.com", "com.google"));
    }

    @Test public void signIn() throws Exception {
        addGoogleAccount();
        String answer = signIn(WEB_CLIENT_ID);
        assertTrue(answer, answer.startsWith("token "));
        // Splits the token into header, payload and signature on the dots and URL-base64-decodes
        // the middle part. GoogleAccountSheet writes it without padding, which Java's URL decoder
        // accepts.
        JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(answer.split("\\.")[1])));
        assertEquals("ana@gmail.com", payload.getString("email"));
        assertEquals(WEB_CLIENT_ID, payload.getString("aud"));
    }

    @Test public void errors() throws Exception {
        String noAccount = signIn(WEB_CLIENT_ID);
        assertTrue(noAccount, noAccount.startsWith("error ") && noAccount.contains("NO_CREDENTIAL"));

        addGoogleAccount();
        // With an account now present, the flag makes the sheet report a cancellation, which the
        // callback passes on under the code cancel instead of error.
        GoogleAccountSheet.closedByUser = true;
        String closed = signIn(WEB_CLIENT_ID);
        assertTrue(closed, closed.startsWith("cancel "));

        // This call runs while closedByUser is still true, yet it expects an
        // IllegalArgumentException error rather than cancel, so the empty client id must be
        // rejected before the sheet is reached.
        String noClientId = signIn("");
        assertTrue(noClientId, noClientId.startsWith("error ") && noClientId.contains("IllegalArgumentException"));
    }
}
