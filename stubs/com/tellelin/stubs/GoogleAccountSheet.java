/*
 * Stand-in for Play services' credential provider and its Google account sheet: signs in the device's
 * first Google account with an unsigned JWT whose payload holds aud (server client id) and email.
 */
package com.tellelin.stubs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.*;
import androidx.credentials.exceptions.*;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Executor;

public final class GoogleAccountSheet implements CredentialProvider {

    /** True: the user closes the sheet. */
    public static boolean closedByUser;

    public GoogleAccountSheet(Context context) {}

    @Override public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetSignInWithGoogleOption option = null;
        for (CredentialOption o : request.getCredentialOptions()) {
            if (o instanceof GetSignInWithGoogleOption) option = (GetSignInWithGoogleOption) o;
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (option == null || accounts.length == 0) {
            executor.execute(() -> callback.onError(new NoCredentialException("no Google account on this device")));
        } else if (closedByUser) {
            executor.execute(() -> callback.onError(new GetCredentialCancellationException("the user closed the sheet")));
        } else {
            String payload = new JSONObject(Map.of("aud", option.getServerClientId(), "email", accounts[0].name)).toString();
            // Unlike Google's ID tokens, which are signed and carry more claims, this token is an
            // unsigned JWT (alg none, empty signature) holding only aud and email.
            GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                    .setId(accounts[0].name)
                    .setIdToken(base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(payload) + ".")
                    .build();
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
        }
    }

    private static String base64Url(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    @Override public boolean isAvailableOnDevice() {
        return true;
    }

    /**
     * Both bodies are empty, so the callback is never called and a create or clear request sent to
     * this provider never completes.
     */
    @Override public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {}

    @Override public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {}
}
