/*
 * Drives one launch of the app through Robolectric. A first pass over the activity's fragments
 * blocks until each section's list adapter reports at least one loaded item. Only then does a
 * second pass walk each fragment's view tree and print its visible texts, so no section is printed
 * half loaded. The window's decor view is then drawn into a bitmap sized to the laid-out screen
 * and saved as a PNG.
 */
package com.priberia.lapapaya;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberia.lapapaya.gui.activities.MainActivity;
import com.priberia.lapapaya.gui.adapters.RecyclerViewHeaderFooterAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: starts the backend stand-in, points the app
 * at it, opens the launcher activity, prints the texts each section shows once its list has
 * loaded and writes a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            RecyclerView list = (RecyclerView) fragment.getView().findViewById(android.R.id.list);
            // The fragments are waited on one at a time, so the loop ends only when every section
            // has loaded items.
            TestBackend.waitFor(() -> ((RecyclerViewHeaderFooterAdapter<?>) list.getAdapter()).getInfoSize() > 0);
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("== " + fragment.getClass().getSimpleName());
            printTexts(fragment.getView());
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view's size comes from the layout done by setup(), and Bitmap.createBitmap
        // rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start.png");
    }

    /**
     * Walks the tree depth first, skipping an INVISIBLE or GONE view together with all its
     * children; a TextView with empty text prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // What a collapsed panel cuts off is not shown.
                if (group.getChildAt(i).getTop() < group.getHeight()) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
