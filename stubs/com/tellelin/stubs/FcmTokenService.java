/*
 * Stand-in for FCM's token service (Play services and FCM's servers): FirebaseMessaging takes the
 * device's token from it. A token is the app's sender id and a random part, kept until deleteToken.
 */
package com.tellelin.stubs;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.*;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.*;

public final class FcmTokenService implements ComponentRegistrar {

    @Override public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(c -> new Tokens(c.get(FirebaseApp.class).getOptions().getGcmSenderId()))
                .build());
    }

    static final class Tokens implements FirebaseInstanceIdInternal {
        private final String senderId;
        private final String id = UUID.randomUUID().toString();
        private String token;

        Tokens(String senderId) {
            this.senderId = senderId;
        }

        @Override public synchronized String getToken() {
            if (token == null) token = senderId + ":" + UUID.randomUUID();
            return token;
        }

        @Override public Task<String> getTokenTask() {
            return Tasks.forResult(getToken());
        }

        /**
         * Ignores senderId and scope and only drops the cached token, so the next getToken makes a
         * new one. The real service also revokes the token on FCM's servers.
         */
        @Override public synchronized void deleteToken(String senderId, String scope) {
            token = null;
        }

        @Override public String getId() {
            return id;
        }

        @Override public void addNewTokenListener(NewTokenListener listener) {}
    }
}
