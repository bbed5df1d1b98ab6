/*
 * Shows the chistes, entrevistas and memes sections as pages of a ViewPager, one fragment per
 * title in TITULOS. The adapter builds each fragment from its position, and the offscreen page
 * limit keeps all three pages alive at once.
 */
package com.priberia.lapapaya.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.gui.fragments.ChistesFragment;
import com.priberia.lapapaya.gui.fragments.EntrevistasFragment;
import com.priberia.lapapaya.gui.fragments.MemesFragment;

/**
 * The launcher: the three sections as titled pages.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * Its length sets both the page count and the offscreen limit. A new title also needs a case
     * in getItem, because every position past 1 gets a MemesFragment.
     */
    private static final String[] TITULOS = {"Chistes", "Entrevistas", "Memes"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Every section stays loaded, so switching tabs keeps each list and its player.
        pager.setOffscreenPageLimit(TITULOS.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when no fragment for the position is in the
                // fragment manager yet, so later visits reuse the fragment created here.
                switch (position) {
                    case 0:
                        return new ChistesFragment();
                    case 1:
                        return new EntrevistasFragment();
                    default:
                        return new MemesFragment();
                }
            }

            @Override
            public int getCount() {
                return TITULOS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITULOS[position];
            }
        });
    }
}
