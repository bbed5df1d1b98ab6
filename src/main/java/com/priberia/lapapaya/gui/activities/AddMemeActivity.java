/*
 * Opens the meme builder: an AddMemeFragment that receives the launching intent's extras as its
 * arguments.
 */
package com.priberia.lapapaya.gui.activities;

import android.support.v4.app.Fragment;

import com.priberia.lapapaya.gui.fragments.AddMemeFragment;

public class AddMemeActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new AddMemeFragment();
    }
}
