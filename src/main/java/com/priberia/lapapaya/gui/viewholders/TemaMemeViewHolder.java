/*
 * Shows one meme theme thumbnail, as used in the header's horizontal strip, and reports taps
 * through TemaMemeSelector. The constructor's listener reads mTemaMeme at tap time, and
 * bindTemaMeme replaces it, so a recycled cell reports the theme bound last.
 */
package com.priberia.lapapaya.gui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.TemaMeme;
import com.priberia.lapapaya.interfaces.TemaMemeSelector;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TemaMemeViewHolder extends RecyclerView.ViewHolder {

    private final ImageView imgTemaMeme;

    /**
     * Null until the first bindTemaMeme call, so the click handler checks it first.
     */
    private TemaMeme mTemaMeme;
    private final TemaMemeSelector _temaMemeSelector;

    public TemaMemeViewHolder(View itemView, final TemaMemeSelector temaMemeSelector) {
        super(itemView);

        imgTemaMeme = (ImageView) itemView.findViewById(R.id.imgTemaMeme);

        _temaMemeSelector = temaMemeSelector;

        //tema meme seleccionado
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that arrives before any theme is bound.
                if (mTemaMeme != null) {
                    _temaMemeSelector.selectTemaMeme(mTemaMeme);
                }
            }
        });
    }

    /**
     * Set the displayed data for this ViewHolder. The ViewHolder must be updated each time
     * its item changes.
     */
    public void bindTemaMeme(TemaMeme temaMeme) {
        // Reassigning the field redirects the constructor's single listener; no new listener is
        // created per bind.
        mTemaMeme = temaMeme;
        //setear imagen
        ImageLoader.getInstance().displayImage(temaMeme.getImagenThumb(), imgTemaMeme);
    }


}
