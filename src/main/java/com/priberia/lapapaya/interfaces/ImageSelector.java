/*
 * Callback contract for opening an image pager over a Meme list, starting at the given position.
 */
package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.dto.Meme;

import java.util.ArrayList;

public interface ImageSelector {
    public void startImagePagerActivity(ArrayList<Meme> memesList, int position);
}
