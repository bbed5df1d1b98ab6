/*
 * Header row for the meme list. It shows the first active theme as a featured challenge, and below
 * it a horizontal strip of all themes. The constructor builds the inner RecyclerView with an empty
 * TemaMemesAdapter, hides both sections, and routes button taps to the MemeHeaderManager.
 * updateData later fills the adapter and the featured section and decides which sections to show.
 * The active-theme list is shared between updateData and the participate button's listener.
 */
package com.priberia.lapapaya.gui.viewholders;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.TemaMeme;
import com.priberia.lapapaya.gui.adapters.TemaMemesAdapter;
import com.priberia.lapapaya.interfaces.MemeHeaderManager;
import com.priberia.lapapaya.interfaces.TemaMemeSelector;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MemeHeaderHolder extends RecyclerView.ViewHolder {

    private final View dinamicaContainer;
    private final View temasContainer;

    private final View imgMas;
    private final TextView tituloDinamica;
    private final TextView txtMecanica;
    private final Button btnAnadir;
    private final ImageButton btnParticipa;
    private final Button btnTemas;

    private final RecyclerView mRecyclerView;
    private final TemaMemesAdapter mAdapter;

    /**
     * Starts empty so the participate button does nothing before data arrives; updateData replaces
     * it with the caller's list object itself, not a copy.
     */
    private ArrayList<TemaMeme> _temaMemesActivos = new ArrayList<>();

    private MemeHeaderHolder(View itemView, Activity activity, final TemaMemeSelector temaMemeSelector,
                             final MemeHeaderManager manager) {
        super(itemView);

        //contenedor que incluye las dinamicas
        dinamicaContainer = itemView.findViewById(R.id.dinamicaContainer);

        temasContainer = itemView.findViewById(R.id.temasContainer);

        //view que contiene el signo '+'
        imgMas = itemView.findViewById(R.id.imgMas);
        // Moves the view to the end of its parent's child order so the '+' is drawn over its
        // siblings.
        imgMas.bringToFront();

        //Titulo de dinamica y boton asociado
        tituloDinamica = (TextView) itemView.findViewById(R.id.tituloDinamica);
        txtMecanica = (TextView) itemView.findViewById(R.id.txtMecanica);
        btnAnadir = (Button) itemView.findViewById(R.id.btnAnadir);
        btnParticipa = (ImageButton) itemView.findViewById(R.id.btnParticipar);
        btnTemas = (Button) itemView.findViewById(R.id.btnVerTemas);

        //inicialización de los datos de las dinamicas
        mRecyclerView = (RecyclerView) itemView.findViewById(android.R.id.list);

        // Horizontal orientation turns the nested list into a sideways strip of theme thumbnails.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter starts with its own empty list and is filled only through updateData via
        // addItem.
        mAdapter = new TemaMemesAdapter(new ArrayList<TemaMeme>(), temaMemeSelector);
        mRecyclerView.setAdapter(mAdapter);

        //mostrar dinamicas solo cuando haya datos
        dinamicaContainer.setVisibility(View.GONE);

        temasContainer.setVisibility(View.GONE);

        //eventos click

        //boton para añadir un meme
        btnAnadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.addMeme();
            }
        });

        btnTemas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is read at tap time, so the manager gets the themes currently shown,
                // not those present when the listener was created.
                manager.verTodoTemas(mAdapter.getTemasMemes());
            }
        });

        btnParticipa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first active theme is used; with an empty list the tap is ignored.
                if (_temaMemesActivos.size() > 0) {
                    manager.addMemeWithTema(_temaMemesActivos.get(0));
                }
            }
        });
    }

    /**
     * Inflates the header layout and creates the holder.
     */
    public static MemeHeaderHolder newInstance(LayoutInflater inflater, ViewGroup parent, Activity activity, TemaMemeSelector temaMemeSelector,
                            MemeHeaderManager manager) {

        View view = inflater.inflate(R.layout.meme_header, parent, false);

        return new MemeHeaderHolder(view, activity, temaMemeSelector, manager);
    }

    /**
     * Update infos
     */
    public void updateData(ArrayList<TemaMeme> temasMemes, ArrayList<TemaMeme> temaMemesActivos, boolean replaceData) {

        // Refills only on request or when the strip is empty. Example: replaceData false with 3
        // themes already shown ignores the whole call, including new active themes, while an empty
        // adapter is refilled whatever replaceData says.
        if (replaceData || mAdapter.getInfoSize()<= 0) {

            mAdapter.clearItems();

            // Stored by reference, so later changes the caller makes to this list are seen by the
            // participate button; a null list throws at the size check below.
            _temaMemesActivos = temaMemesActivos;

            // With no active theme the old title, text and image are left as they were, but the
            // container is hidden further down.
            if (temaMemesActivos.size() >= 1) {
                TemaMeme itemDinamica = temaMemesActivos.get(0);

                tituloDinamica.setText(itemDinamica.getTema());
                txtMecanica.setText(itemDinamica.getMecanica());
                // The featured theme's thumbnail becomes the image of the participate button
                // itself.
                ImageLoader.getInstance().displayImage(itemDinamica.getImagenThumb(), btnParticipa);

            }

            for (TemaMeme itemMeme : temasMemes) {
                mAdapter.addItem(itemMeme);
            }
            //mostrar o no el contenedor de la dinamica
            dinamicaContainer.setVisibility(_temaMemesActivos.size() == 0 ? View.GONE : View.VISIBLE);
            temasContainer.setVisibility(mAdapter.getInfoSize() == 0 ? View.GONE : View.VISIBLE);

        }
    }
}
