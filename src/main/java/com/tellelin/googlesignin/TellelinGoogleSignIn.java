/*
 * Requests a Google ID token through the Credential Manager and reports it asynchronously through
 * a two-method callback. signIn moves to the UI thread, builds a request holding only a Sign in
 * with Google option, and starts the asynchronous credential fetch. The outcome is delivered on a
 * shared single-thread executor, so callback methods run off the UI thread. Every path,
 * including exceptions thrown while building the request, ends in either onToken or onError, and
 * onError carries the code "cancel" or "error".
 */
package com.tellelin.googlesignin;

import android.app.Activity;
import android.os.CancellationSignal;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Login com Google via Credential Manager.
 *
 * <p>Fluxo: abre a sheet nativa do Android com as contas Google do aparelho
 * e devolve o idToken pelo callback.
 */
public final class TellelinGoogleSignIn {

    private static final Executor RESULT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * getCredentialAsync delivers its result on a background executor, so implementations must not
     * assume they are on the UI thread.
     */
    public interface Callback {
        void onToken(String idToken);
        /** code: "cancel" (usuário fechou a sheet) ou "error". */
        void onError(String code, String message);
    }

    /**
     * @param activity       activity atual (precisa ser o contexto visual da sheet)
     * @param webClientId    OAuth 2.0 Web client ID usado no pedido de login
     * @param callback       resultado assíncrono
     */
    public static void signIn(final Activity activity, final String webClientId, final Callback callback) {
        // The request is always started on the UI thread, whatever thread signIn was called from,
        // because the sheet is shown against this activity.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    GetSignInWithGoogleOption googleOption = new GetSignInWithGoogleOption.Builder(webClientId).build();
                    GetCredentialRequest request = new GetCredentialRequest.Builder()
                            .addCredentialOption(googleOption).build();
                    CredentialManager cm = CredentialManager.create(activity);

                    cm.getCredentialAsync(activity, request, new CancellationSignal(),
                            RESULT_EXECUTOR, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                                @Override public void onResult(GetCredentialResponse result) {
                                    Credential credential = result.getCredential();
                                    // Only a CustomCredential with the Google ID token type is
                                    // accepted; any other credential is reported as "error" with
                                    // its type in the message.
                                    if (credential instanceof CustomCredential
                                            && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                                        try {
                                            // Parsing the credential's data bundle can throw, and
                                            // that failure is reported as "error" with the
                                            // throwable's text.
                                            GoogleIdTokenCredential gc = GoogleIdTokenCredential.createFrom(credential.getData());
                                            callback.onToken(gc.getIdToken());
                                        } catch (Throwable t) {
                                            callback.onError("error", t.toString());
                                        }
                                    } else {
                                        callback.onError("error", "credencial inesperada: " + credential.getType());
                                    }
                                }

                                @Override public void onError(GetCredentialException e) {
                                    // Only a cancellation maps to "cancel"; every other failure is
                                    // "error", and the message joins the exception type and its
                                    // message.
                                    boolean cancelled = e instanceof GetCredentialCancellationException;
                                    callback.onError(cancelled ? "cancel" : "error",
                                            e.getType() + ": " + e.getMessage());
                                }
                            });
                } catch (Throwable t) {
                    // Catches synchronous failures while building the request or creating the
                    // manager, before any asynchronous result exists.
                    callback.onError("error", t.toString());
                }
            }
        });
    }
}
