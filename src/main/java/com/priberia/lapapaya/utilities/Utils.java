package com.priberia.lapapaya.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.priberia.lapapaya.PapayaApp;
import com.priberia.lapapaya.interfaces.FBLoginCompleted;
import com.priberia.lapapaya.social.FacebookLoginDelegate;

import java.util.Locale;

public class Utils {

    /**
     * A long toast through the application context: the title over the message.
     */
    public static void showErrorMessage(String title, String msg) {
        Toast.makeText(PapayaApp.getContext(), title + "\n" + msg, Toast.LENGTH_LONG).show();
    }

    public static void showSuccessMessage(String msg) {
        Toast.makeText(PapayaApp.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void createAlert(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("OK", null).show();
    }

    public static void createAlert(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton("OK", null).show();
    }

    /**
     * Asks to sign in with Facebook; accepting signs in, and completed runs once the backend
     * knows the user.
     */
    public static void showAlertFbLogin(final Activity activity, final FBLoginCompleted completed) {
        new AlertDialog.Builder(activity)
                .setTitle("Inicia sesión")
                .setMessage("Para continuar debes iniciar sesión con Facebook")
                .setPositiveButton("Iniciar sesión", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FacebookLoginDelegate.fbLogin(activity, true, completed);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Seconds as "m:ss", e.g. 75 gives "1:15".
     */
    public static String stringTimeFrom(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A NaN duration, as a chiste without one has, shows as "0:00".
     */
    public static String stringTimeFrom(Double seconds) {
        return stringTimeFrom(seconds.intValue());
    }
}
