/*
 * Callback contract for liking a Chiste, sharing it through shareFb or shareTw, and binding a
 * Chiste into a ChisteViewHolder.
 */
package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.dto.Chiste;
import com.priberia.lapapaya.gui.viewholders.ChisteViewHolder;

public interface ChistePlayer {
    public void likeChiste(Chiste chiste);
    public void shareFb(Chiste chiste);
    public void shareTw(Chiste chiste);
    public void bindChisteHolder(Chiste chiste, ChisteViewHolder holder);
}
