package com.priberia.lapapaya;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberia.lapapaya.gui.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend stand-in once per class loader, points the app at it before any of the
 * app's classes read the setting, and runs the main looper until a reply has arrived.
 */
public final class TestBackend {

    private static Backend backend;

    public static Backend start() throws Exception {
        if (backend == null) {
            backend = new Backend();
            System.setProperty("lapapaya.ws_url", backend.wsUrl());
        }
        backend.reset();
        return backend;
    }

    /** Runs the main looper, frames included, until the condition holds; at most 10 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** The list of one of the launcher's sections, once its first rows show. */
    public static RecyclerView section(MainActivity activity, int index) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(index)
                .getView().findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() > 2);
        return list;
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
