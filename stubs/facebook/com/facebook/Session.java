/*
 * Stand-in for the Facebook SDK's Session (sign-in is a service this project does not rebuild):
 * only the members the app calls. Opening a session signs in at once, reporting OPENED with a new
 * access token to the callback; closing it reports CLOSED.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /**
         * Permissions are ignored here; the SDK records them as those to request at sign-in.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private StatusCallback callback;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * allowLoginUI is ignored here; in the SDK, false opens only from a cached token, never
     * showing login.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        callback = request.callback;
        accessToken = UUID.randomUUID().toString();
        changeState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        changeState(SessionState.CLOSED);
    }

    private void changeState(SessionState newState) {
        state = newState;
        if (callback != null) {
            callback.call(this, state, null);
        }
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }
}
