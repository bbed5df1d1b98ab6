/*
 * Feeds a ViewPager one ImageView per meme in the given list, loading each meme's image through
 * the shared ImageLoader and using the meme's title as the page title. Each page is a plain view
 * added to and removed from the container, and the view itself is the page's key.
 */
package com.priberia.lapapaya.gui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priberia.lapapaya.dto.Meme;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One page per meme, showing its full image.
 */
public class GaleriaPagerAdapter extends PagerAdapter {

    /**
     * Kept by reference, not copied, so the pager sees whatever the caller later puts in this
     * list.
     */
    private final List<Meme> memes;

    public GaleriaPagerAdapter(List<Meme> memes) {
        this.memes = memes;
    }

    @Override
    public int getCount() {
        return memes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // FIT_CENTER shows the whole image scaled to the page, keeping its proportions.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(memes.get(position).getImagen(), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so identity comparison is enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return memes.get(position).getTitulo();
    }

    /**
     * Gives the meme at a pager position; positions equal list indices because there are no extra
     * pages.
     */
    public Meme getFotoAtPosition(int position) {
        return memes.get(position);
    }
}
