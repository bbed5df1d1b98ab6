/*
 * Hosts an EntrevistaDetalleFragment as the screen's content, with the launching intent's extras
 * as its arguments.
 */
package com.priberia.lapapaya.gui.activities;

import android.support.v4.app.Fragment;

import com.priberia.lapapaya.gui.fragments.EntrevistaDetalleFragment;

public class EntrevistaDetalleActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new EntrevistaDetalleFragment();
    }
}
