/*
 * Callback contract for making the given Meme the current photo.
 */
package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.dto.Meme;

public interface FotoManager {
    public void setCurrentFoto(Meme foto);
}
