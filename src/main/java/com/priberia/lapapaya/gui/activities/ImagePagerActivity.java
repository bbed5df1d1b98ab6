/*
 * Hosts an ImagePagerFragment inside image_pager_activity, handing it the launching intent's
 * extras as its arguments. The options menu maps the home button to the back action and answers
 * the video action with an alert. The activity also keeps the latest meme reported to it through
 * FotoManager.
 */
package com.priberia.lapapaya.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Meme;
import com.priberia.lapapaya.gui.fragments.ImagePagerFragment;
import com.priberia.lapapaya.interfaces.FotoManager;
import com.priberia.lapapaya.utilities.Utils;

public class ImagePagerActivity extends ActionBarActivity implements FotoManager {

    private Meme _currentMeme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager_activity);

        Bundle extras = getIntent().getExtras();
        Fragment fragment = new ImagePagerFragment();
        // getExtras returns null when the intent has none, and the fragment then receives no
        // arguments.
        fragment.setArguments(extras);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentImagePager, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_pager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is handled exactly as the back key.
                onBackPressed();
                result = true;
                break;
            case R.id.action_video:
                Utils.createAlert(this, getResources().getString(R.string.envia_video_title), getResources().getString(R.string.envia_video_msg));
                result = true;
                break;
            default:
                // Items not handled here go to the default handling, which supplies the return
                // value.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void setCurrentFoto(Meme meme) {
        _currentMeme = meme;
    }
}
