/*
 * Keeps the application context in a static field for code that has no Context of its own, sets up
 * the shared image loader, and stores the signed-in user as one string in a private preferences
 * file. onCreate must run before any static helper here, because prefs() reads the context it
 * sets.
 */
package com.priberia.lapapaya;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Keeps the application context and the signed-in user, which is the value the backend's login
 * returned, stored in SharedPreferences.
 */
public class PapayaApp extends Application {

    private static final String PREFS = "papaya";
    private static final String KEY_USUARIO = "usuario";

    /**
     * Set once in onCreate and null before it, so every static method in this class depends on the
     * Application having been created.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // These become the default options for every displayImage call that passes none, so loaded
        // images are kept both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options).build());
    }

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Null while nobody is signed in.
     */
    public static String getUsuario() {
        return prefs().getString(KEY_USUARIO, null);
    }

    public static boolean hasUsuario() {
        return getUsuario() != null;
    }

    public static void saveUsuario(String usuario) {
        // apply writes in the background; the in-memory preferences already hold the new value, so
        // an immediate getUsuario sees it.
        prefs().edit().putString(KEY_USUARIO, usuario).apply();
    }

    public static void deleteUsuario() {
        // After this, getUsuario returns null and hasUsuario returns false.
        prefs().edit().remove(KEY_USUARIO).apply();
    }
}
