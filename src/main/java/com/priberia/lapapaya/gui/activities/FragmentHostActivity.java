package com.priberia.lapapaya.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts one fragment, as ImagePagerActivity does: the launching intent's extras become the
 * fragment's arguments, an empty Bundle when the intent has none.
 */
public abstract class FragmentHostActivity extends ActionBarActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Fragment fragment = createFragment();
        fragment.setArguments(extras != null ? extras : new Bundle());
        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, fragment)
                .commit();
    }
}
