/*
 * Holds one joke row of a list: title, upload date, play time, tags, play count and likes, plus a
 * seek bar, play button and loading indicator. bindChiste stores the current Chiste, writes its
 * fields into the views and then passes the chiste with this holder to the shared ChistePlayer.
 * The share and like buttons are wired once in the constructor and forward to that same
 * ChistePlayer.
 */
package com.priberia.lapapaya.gui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Chiste;
import com.priberia.lapapaya.interfaces.ChistePlayer;
import com.priberia.lapapaya.utilities.Utils;

public class ChisteViewHolder extends RecyclerView.ViewHolder {

    /**
     * Current chiste, replaced on each bind. The click listeners read it at click time, so a
     * recycled row acts on the chiste it shows now, and before the first bind they pass null.
     */
    private Chiste mChiste;
    private final TextView txtTitulo;
    private final TextView txtFecha;
    private final SeekBar seekBar;
    private final ImageButton btnPlay;
    private final ProgressBar loading;
    private final TextView lblTiempo;
    private final TextView lblTags;
    private final TextView lblRprs;
    private final TextView lblLikes;
    private final ImageButton btnFb;
    private final ImageButton btnTw;
    private final ImageButton btnLike;
    private ChistePlayer _chistePlayer;

    public ChisteViewHolder(View itemView, ChistePlayer chistePlayer) {
        super(itemView);
        _chistePlayer  = chistePlayer;

        txtTitulo = (TextView) itemView.findViewById(R.id.txtTitulo);
        txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);

        seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
        btnPlay = (ImageButton) itemView.findViewById(R.id.btnPlay);
        loading = (ProgressBar) itemView.findViewById(R.id.progressBar);
        lblTiempo = (TextView) itemView.findViewById(R.id.lblTiempo);
        lblTags = (TextView) itemView.findViewById(R.id.lblTags);
        lblRprs = (TextView) itemView.findViewById(R.id.lblRprs);
        lblLikes = (TextView) itemView.findViewById(R.id.lblLikes);

        btnFb = (ImageButton) itemView.findViewById(R.id.btnFb);
        btnTw = (ImageButton) itemView.findViewById(R.id.btnTw);
        btnLike = (ImageButton) itemView.findViewById(R.id.btnLike);

        btnFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _chistePlayer.shareFb(mChiste);
            }
        });

        btnTw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _chistePlayer.shareTw(mChiste);
            }
        });

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _chistePlayer.likeChiste(mChiste);
            }
        });
    }

	/**
	 * chiste must be non-null, since every field is read from it. Every label and the seek bar are
	 * overwritten, so no text from a previously bound chiste survives recycling.
	 */
	public void bindChiste(Chiste chiste) {
        mChiste = chiste;

        txtTitulo.setText(chiste.getTitulo());
        txtFecha.setText(chiste.getFechaUploadStr());
        // Shows elapsed over total time, each formatted by Utils.stringTimeFrom from the chiste's
        // stored audio progress and duration.
        lblTiempo.setText(Utils.stringTimeFrom(chiste.getAudioProgress()) + "/" + Utils.stringTimeFrom(chiste.getAudioDurationSecs()));
        lblTags.setText("Tags: " + chiste.getTags());
        lblRprs.setText(chiste.getReprods() + " Reproducciones");
        lblLikes.setText(chiste.getLikes()+"");


        // The seek bar takes the integer part of the stored audio progress. The player is told
        // about this holder last, after every view already shows the new chiste's data.
        seekBar.setProgress(chiste.getAudioProgress().intValue());
        _chistePlayer.bindChisteHolder(chiste,this);
	}

    /**
     * These getters expose the play button, loading bar, seek bar and time label to code outside
     * the holder, such as the ChistePlayer given this holder in bindChiste.
     */
    public ImageButton getBtnPlay() {
        return btnPlay;
    }

    public ProgressBar getLoading() {
        return loading;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public TextView getLblTiempo() {
        return lblTiempo;
    }
}
