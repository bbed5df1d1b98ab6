/*
 * Shows one comment on an interview: the author's photo, name, date and text. The constructor
 * looks the views up once, and bindComentario fills them for each comment.
 */
package com.priberia.lapapaya.gui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.ComentarioEntrevista;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ComentarioEntrevistaHolder extends RecyclerView.ViewHolder{

    private ComentarioEntrevista mComentario;
    private final ImageView imgUsuario;
	private final TextView txtNombreUsuario;
	private final TextView txtFecha;
	private final TextView txtComentario;


    public ComentarioEntrevistaHolder(View itemView){
        super(itemView);

		imgUsuario = (ImageView) itemView.findViewById(R.id.imgUsuario);
		txtNombreUsuario = (TextView) itemView.findViewById(R.id.txtNombreUsuario);
		txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);
		txtComentario = (TextView) itemView.findViewById(R.id.txtComentario);
    }


	/**
	 * comentario and its author must be non-null, as both are dereferenced. The photo URL is
	 * loaded by the Universal Image Loader singleton, and the name is shown followed by " dijo:".
	 */
	public void bindComentario(ComentarioEntrevista comentario) {
        mComentario = comentario;

		ImageLoader.getInstance().displayImage(comentario.getAutor().getFotoFb(), imgUsuario);
		
		txtNombreUsuario.setText(comentario.getAutor().getNombreCompleto() + " dijo:");
		txtFecha.setText(comentario.getFechaUploadStr());
		txtComentario.setText(comentario.getComentario());

	}
}
