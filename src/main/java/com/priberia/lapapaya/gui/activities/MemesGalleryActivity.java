/*
 * Hosts a MemesGalleryFragment as the screen's content, with the launching intent's extras as its
 * arguments.
 */
package com.priberia.lapapaya.gui.activities;

import android.support.v4.app.Fragment;

import com.priberia.lapapaya.gui.fragments.MemesGalleryFragment;

public class MemesGalleryActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new MemesGalleryFragment();
    }
}
