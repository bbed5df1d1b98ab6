/*
 * Screen-size helpers and a height animation, all reading resources through PapayaApp's
 * application context. isTablet uses the screen size bucket, isSW600 uses the smallest width in
 * dp, and resize animates a view's layout height to a dp target.
 */
package com.priberia.lapapaya.utilities;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.priberia.lapapaya.PapayaApp;

public class ScreenUtils {
    private final static String TAG = "ScreenUtils";

    /**
     * True for the large and xlarge buckets, because the masked size constants increase with
     * screen size.
     */
    public static boolean isTablet() {
        return (PapayaApp.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * API 13 and newer read smallestScreenWidthDp directly. Older versions divide pixel height and
     * width by density and keep the smaller value. For example, 1280x800 px at density 1.5 gives
     * 853 and 533 dp, so the result is 533 and the method returns false.
     */
    @SuppressLint("NewApi")
    public static boolean isSW600() {
        int smallestScreenWidthDP = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            smallestScreenWidthDP = PapayaApp.getContext().getResources().getConfiguration().smallestScreenWidthDp;
        } else {
            DisplayMetrics displayMetrics = PapayaApp.getContext().getResources().getDisplayMetrics();
            float deviceHeight = displayMetrics.heightPixels / displayMetrics.density;
            float deviceWidth = displayMetrics.widthPixels / displayMetrics.density;
            smallestScreenWidthDP = (int) deviceHeight;
            if (deviceHeight > deviceWidth) {
                smallestScreenWidthDP = (int) deviceWidth;
            }
        }

        return smallestScreenWidthDP >= 600;
    }

    /**
     * toHeight is in dp and is converted to pixels once. The start is the measured height, so the
     * view should already have been measured. Over 300 ms the height moves linearly; for example,
     * from 100 px toward 200 dp at density 2 (400 px), it is 250 px halfway.
     */
    public static void resize(final View v, final int toHeight) {
        final int initialHeight = v.getMeasuredHeight();
        final Resources r = PapayaApp.getContext().getResources();
        final float toHeightPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toHeight, r.getDisplayMetrics());

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float deltaHeight = (toHeightPX - initialHeight) * interpolatedTime;
                float newHeight = initialHeight + deltaHeight;

                ViewGroup.LayoutParams p = v.getLayoutParams();
                // The cast drops any fractional pixel.
                p.height = (int) newHeight;

                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);

        v.startAnimation(a);
    }
}
