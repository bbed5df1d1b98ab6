/*
 * Shows one meme thumbnail in a grid or list cell and reports taps through MemeSelector. The
 * listener installed in the constructor reads mMeme at tap time, and bindMeme replaces it, so a
 * recycled cell reports the meme bound last.
 */
package com.priberia.lapapaya.gui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Meme;
import com.priberia.lapapaya.enums.FooterStatus;
import com.priberia.lapapaya.interfaces.MemeSelector;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MemeViewHolder extends RecyclerView.ViewHolder {

    private FooterStatus loadStatus = FooterStatus.Loading;

    private final ImageView imgMeme;

    /**
     * Null until the first bindMeme call, which is why the click handler checks it.
     */
    private Meme mMeme;
    private final MemeSelector _memeSelector;

    public MemeViewHolder(View itemView, final MemeSelector memeSelector) {
        super(itemView);

        imgMeme = (ImageView) itemView.findViewById(R.id.imgMeme);

        _memeSelector = memeSelector;

        //meme seleccionado
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that arrives before any meme is bound.
                if (mMeme != null) {
                    _memeSelector.selectMeme(mMeme);
                }
            }
        });
    }

    /**
     * Set the displayed data for this ViewHolder. The ViewHolder must be updated each time
     * its item changes.
     */
    public void bindMeme(Meme meme) {
        // Reassigning the field redirects the single listener created in the constructor to this
        // meme.
        mMeme = meme;
        //setear imagen
        ImageLoader.getInstance().displayImage(meme.getImagenThumb(), imgMeme);
    }
}
