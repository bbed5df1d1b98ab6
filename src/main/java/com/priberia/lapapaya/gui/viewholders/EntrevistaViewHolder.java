/*
 * Shows one interview in a list row and forwards taps on it. The constructor looks up each child
 * view once and installs two click listeners. Those listeners read mEntrevista only when a tap
 * happens, and bindEntrevista swaps that item and refreshes the texts and thumbnail. A recycled
 * row therefore reports whichever item was bound last, and a tap before any bind does nothing.
 */
package com.priberia.lapapaya.gui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Entrevista;
import com.priberia.lapapaya.interfaces.EntrevistaSelector;
import com.priberia.lapapaya.interfaces.EntrevistaSocializer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EntrevistaViewHolder extends RecyclerView.ViewHolder {

    private final TextView txtTitulo;
    private final TextView txtFecha;

    private final ImageView imgEntrevista;

    private final TextView lblTags;
    private final TextView lblRprs;
    private final TextView lblLikes;

    private final ImageButton btnLike;

    /**
     * Null until the first bindEntrevista call; both listeners read it at click time rather than
     * capturing an item at construction.
     */
    private Entrevista mEntrevista;
    private final EntrevistaSelector _entrevistaSelector;

    public EntrevistaViewHolder(View itemView, final EntrevistaSelector entrevistaSelector
                               ,final EntrevistaSocializer socializer) {
        super(itemView);

        txtTitulo = (TextView) itemView.findViewById(R.id.txtTitulo);
        txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);

        imgEntrevista = (ImageView) itemView.findViewById(R.id.imgEntrevista);

        lblTags = (TextView) itemView.findViewById(R.id.lblTags);
        lblRprs = (TextView) itemView.findViewById(R.id.lblRprs);
        lblLikes = (TextView) itemView.findViewById(R.id.lblLikes);

        btnLike = (ImageButton) itemView.findViewById(R.id.btnLike);

        _entrevistaSelector = entrevistaSelector;

        //botón like
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap can arrive before any item is bound, so nothing is sent to the socializer
                // while the field is still null.
                if (mEntrevista != null) {
                    socializer.likeEntrevista(mEntrevista);
                }
            }
        });

        //entrevista seleccionada
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the like button, so selection is only reported for a bound item.
                if (mEntrevista != null) {
                    _entrevistaSelector.selectEntrevista(mEntrevista);
                }
            }
        });
    }

    /**
     * Set the displayed data for this ViewHolder. The ViewHolder must be updated each time
     * its item changes.
     */
    public void bindEntrevista(Entrevista entrevista) {
        // Reassigning the field redirects both existing listeners to the new item; no listener is
        // re-created per bind.
        mEntrevista = entrevista;

        txtTitulo.setText(entrevista.getTitulo());
        txtFecha.setText(entrevista.getFechaUploadStr());

        lblTags.setText("Tags: " + entrevista.getTags());
        // Concatenation builds the label, e.g. 12 reproductions gives "12 Reproducciones".
        lblRprs.setText(entrevista.getReprods() + " Reproducciones");
        // Concatenation turns the count into text; if the count is an int, passing it straight to
        // setText would pick the overload that takes a string resource id.
        lblLikes.setText("" + entrevista.getLikes());


        //setear imagen
        ImageLoader.getInstance().displayImage(
                entrevista.getImagenThumb(), imgEntrevista);

    }


}
