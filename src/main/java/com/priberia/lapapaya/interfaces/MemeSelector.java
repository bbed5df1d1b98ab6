/*
 * Callback contract that receives the Meme the user has chosen.
 */
package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.dto.Meme;

public interface MemeSelector {
    public void selectMeme(Meme meme);
}
