/*
 * Drives Facebook login for the app. fbLogin makes sure an active Session exists, optionally shows
 * a modal progress dialog, and opens the session with a status callback that passes each state
 * change to onSessionStateChange. When the session opens, its access token goes to the server
 * through NetConnection.login. A reply with rc 0 stores the returned user and calls the completion
 * callback, any other rc shows a toast, and a failed request shows an alert. When the session
 * closes, the stored user is deleted. The static progress dialog is shared between calls and is
 * dismissed on the success, failure and closed paths.
 */
package com.priberia.lapapaya.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.priberia.lapapaya.PapayaApp;
import com.priberia.lapapaya.interfaces.FBLoginCompleted;
import com.priberia.lapapaya.network.NetConnection;
import com.priberia.lapapaya.utilities.Utils;
import com.facebook.Session;
import com.facebook.SessionState;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONObject;

public class FacebookLoginDelegate
{
    private static final String TAG = "FacebookLoginDelegate";

    /**
     * Reset to null on each fbLogin call and left null when no message is requested, so every
     * dismissal checks for null first.
     */
    private static ProgressDialog _hud;

    /**
     * Acts only on opened and closed states; any other state falls through and does nothing.
     */
    public static void onSessionStateChange(Session session, SessionState state, final Exception exception, final Activity activity, boolean showMessage, final FBLoginCompleted completed) {
        if (state.isOpened()) {
            Log.i(FacebookLoginDelegate.TAG, "Logged in...");
            // The Facebook access token is sent to the app's own server, and the answer arrives on
            // the handler below.
            NetConnection.login(session.getAccessToken(), new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (_hud != null) {
                        _hud.dismiss();
                    }

                    try {
                        JSONObject json = new JSONObject(responseString);

                        Log.d("DevLog", json.toString(2));

                        // getInt throws if "rc" is missing or not numeric; the catch below then
                        // only logs, so neither the toast nor the completion callback runs.
                        Integer rc = json.getInt("rc");

                        if (rc == 0) {
                            String usr = json.getString("user");

                            // The user value is saved before completed is called, so the callback
                            // can rely on the stored user.
                            PapayaApp.saveUsuario(usr);

                            if (completed != null) {
                                completed.loginCompleted();
                            }
                        } else {
                            Toast.makeText(activity, "Error!\nOcurrio un error error al iniciar sesion", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("DevLog", "Exception!", e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (_hud != null) {
                        _hud.dismiss();
                    }

                    Utils.createAlert(activity, "Error de servidor", "El servidor esta presentando problemas, intenta mas tarde");
                    Log.e("DevLog", "", throwable);

                    // The body may be null on failure, so it is split into lines and logged only
                    // when present.
                    if (responseString != null) {
                        String[] split = responseString.split("\n");
                        for (String s : split) {
                            Log.e("DevLog", s);
                        }
                    }
                }
            });

        } else if (state.isClosed()) {
            // The dialog is dismissed here as well, because no server call follows a closed state.
            if (_hud != null) {
                _hud.dismiss();
            }

            Log.i(FacebookLoginDelegate.TAG, "Logged out...");
            PapayaApp.deleteUsuario();
        }
    }

    public static void fbLogin(final Activity activity, final boolean showMessage, final FBLoginCompleted completed) {
        // Reuses the active session, or creates one from the application context and registers it
        // as active.
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(PapayaApp.getContext());
            Session.setActiveSession(session);
        }

        final Session.StatusCallback statusCallBack = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChange(session, state, exception, activity, showMessage, completed);
            }
        };

        // Drops the dialog from any earlier call. A new one is created only when requested and is
        // not cancelable, so it stays until a server reply or a session close dismisses it.
        _hud = null;
        if (showMessage) {
            _hud = new ProgressDialog(activity);
            _hud.setIndeterminate(true);
            _hud.setCancelable(false);
            _hud.setMessage("Conectando");
            _hud.show();
        }

        // A session that is neither opened nor closed, such as one just created above, is opened
        // for read with email and public_profile permissions. Otherwise openActiveSession is asked
        // to open a session with the login UI allowed.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(activity)
                    .setPermissions(Arrays.asList("email", "public_profile"))
                    .setCallback(statusCallBack));
        } else {
            Session.openActiveSession(activity, true, statusCallBack);
        }
    }


    /**
     * Logs out of Facebook and clears the cached token, then deletes the locally stored user.
     */
    public static void closeSession() {
        Session session = Session.getActiveSession();
        // With no active session, as after a fresh start, there is nothing to close, and the
        // stored user is still deleted.
        if (session != null)
            session.closeAndClearTokenInformation();

        PapayaApp.deleteUsuario();
    }
}
