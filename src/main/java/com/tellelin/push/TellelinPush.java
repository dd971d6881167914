/*
 * Wraps Firebase Cloud Messaging and the system notification settings in static helpers that take
 * the current Activity. Each Firebase-using method first calls ensureFirebase, which initialises
 * the default app lazily, so no separate setup call is needed. getToken and deleteToken share
 * FCM's auto-init flag: deleteToken turns it off and getToken turns it back on. Channel creation,
 * the settings launch and the status checks swallow all throwables, so failures surface only as
 * false results or no effect.
 */
package com.tellelin.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push Notifications nativas (Firebase Cloud Messaging).
 *
 * Pega o token FCM, cria os 2 canais (bonus/training) e abre as
 * configurações de notificação do aparelho.
 */
public final class TellelinPush {

    /**
     * getToken calls exactly one of these per call.
     */
    public interface Callback {
        void onToken(String token);
        void onError(String message);
    }

    // IDs dos canais de notificação.
    public static final String CH_BONUS    = "tellelin_bonus";
    /**
     * createChannels registers these IDs, and changing an ID creates a separate channel instead of
     * renaming the existing one.
     */
    public static final String CH_TRAINING = "tellelin_training";

    /** True se o Firebase já está ou pôde ser inicializado. */
    private static boolean ensureFirebase(Activity a) {
        try {
            // Firebase is initialised only when no app exists yet, so repeated calls reuse the
            // existing app. A null result from initializeApp means no options could be loaded and
            // counts as unavailable.
            if (FirebaseApp.getApps(a).isEmpty()) {
                return FirebaseApp.initializeApp(a) != null;
            }
            return true;
        } catch (Throwable t) {
            // Any throwable, such as Firebase classes missing at runtime, is treated as
            // unavailable.
            return false;
        }
    }

    /** True se FCM está disponível neste build/aparelho. */
    public static boolean available(Activity a) {
        // This check can have a side effect, because it may initialise Firebase.
        return ensureFirebase(a);
    }

    /** Obtém o token do dispositivo. */
    public static void getToken(Activity a, final Callback cb) {
        try {
            if (!ensureFirebase(a)) {
                cb.onError("firebase indisponível");
                return;
            }
            FirebaseMessaging fm = FirebaseMessaging.getInstance();
            // Reativa o auto-init, desativado em deleteToken().
            fm.setAutoInitEnabled(true);
            fm.getToken().addOnCompleteListener(task -> {
                // A successful task with a null result is still reported as an error.
                if (task.isSuccessful() && task.getResult() != null) {
                    cb.onToken(task.getResult());
                } else {
                    Exception e = task.getException();
                    // If the task failed without an exception, String.valueOf yields the text
                    // "null".
                    cb.onError(String.valueOf(e));
                }
            });
        } catch (Throwable t) {
            cb.onError(t.toString());
        }
    }

    /** Desativa o auto-init do FCM e invalida o token atual. */
    public static void deleteToken(Activity a) {
        try {
            if (!ensureFirebase(a)) return;

            FirebaseMessaging fm = FirebaseMessaging.getInstance();
            // Auto-init is disabled before the delete so that no new token is generated
            // automatically until getToken re-enables it.
            fm.setAutoInitEnabled(false);
            // The returned Task is not awaited, so the outcome of the deletion is never observed.
            fm.deleteToken();
        } catch (Throwable ignored) {}
    }

    /** Cria os canais de notificação (importance DEFAULT). Idempotente. */
    public static void createChannels(Activity a, String bonusTitle, String trainingTitle) {
        // Notification channels exist only from Android O onward, so on older versions this method
        // does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        try {
            NotificationManager nm = a.getSystemService(NotificationManager.class);
            if (nm == null) return;
            // Re-creating a channel with an existing ID keeps its importance but updates its name,
            // which makes repeated calls harmless.
            nm.createNotificationChannel(new NotificationChannel(
                CH_BONUS, bonusTitle, NotificationManager.IMPORTANCE_DEFAULT));
            nm.createNotificationChannel(new NotificationChannel(
                CH_TRAINING, trainingTitle, NotificationManager.IMPORTANCE_DEFAULT));
        } catch (Throwable ignored) {}
    }

    /** True se as notificações do app estão habilitadas no sistema. */
    public static boolean enabled(Activity a) {
        try {
            // This reflects only the app-level switch, not whether the individual channels are
            // blocked.
            return NotificationManagerCompat.from(a).areNotificationsEnabled();
        } catch (Throwable t) {
            return false;
        }
    }

    /** Abre as configurações de notificação do app. */
    public static void openSettings(Activity a) {
        try {
            Intent i;
            // On O and later the notification page opens directly; older versions fall back to the
            // app details page, addressed by a package URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                i = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                i.putExtra(Settings.EXTRA_APP_PACKAGE, a.getPackageName());
            } else {
                i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                               Uri.parse("package:" + a.getPackageName()));
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity can handle the intent, the failure is swallowed silently.
            a.startActivity(i);
        } catch (Throwable ignored) {}
    }
}
