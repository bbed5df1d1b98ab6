/*
 * Hosts a TemasMemeFragment as the screen's content, with the launching intent's extras as its
 * arguments.
 */
package com.priberia.lapapaya.gui.activities;

import android.support.v4.app.Fragment;

import com.priberia.lapapaya.gui.fragments.TemasMemeFragment;

public class TemasMemeActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new TemasMemeFragment();
    }
}
