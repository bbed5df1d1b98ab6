/*
 * Builds the header row of a joke list: a collapsible search panel with keyword and author fields,
 * a radio group for the sort order, and a filter button. Callers go through newInstance, which
 * inflates the layout and calls the private constructor. The show/hide button flips the panel
 * between two heights, and collapsedSearch remembers which one is applied. Pressing filter maps
 * the checked radio button to an Orden, collapses the panel and hands keyword, author and order to
 * the ChisteFilterer supplied by the caller.
 */
package com.priberia.lapapaya.gui.viewholders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.controller.RecordChisteController;
import com.priberia.lapapaya.enums.Orden;
import com.priberia.lapapaya.interfaces.ChisteFilterer;
import com.priberia.lapapaya.utilities.ScreenUtils;

public class ChisteHeaderHolder extends RecyclerView.ViewHolder{

    //OBJETOS DE INTERFAZ GRAFICA
	
	private final View containerSearch;
	private final Button btnShowHideSearch;
	
	private final EditText searchText;
    private final EditText autor;

	private final RadioGroup ordenGroup;
	private final Button btnFiltrar;
    /**
     * Heights passed to ScreenUtils.resize for the search container in its collapsed and expanded
     * states.
     */
    private final int collapsedHeightSearch = 40;
    private final int expandedHeightSearch = 260;
    private boolean collapsedSearch;
    private  RecordChisteController _recordChisteController ;


    private ChisteHeaderHolder(View itemView, Activity activity, final ChisteFilterer filterer){
        super(itemView);

        _recordChisteController = new RecordChisteController(itemView,activity);

		containerSearch = itemView.findViewById(R.id.containerSearch);
		btnShowHideSearch = (Button) itemView.findViewById(R.id.btnShowHideSearch);
		
		searchText = (EditText) itemView.findViewById(R.id.txtPalabraClave);
        autor = (EditText) itemView.findViewById(R.id.txtAutor);

		ordenGroup = (RadioGroup) itemView.findViewById(R.id.opcionesGroup);
		btnFiltrar = (Button) itemView.findViewById(R.id.btnFiltrar);
		 
		// The panel starts collapsed, so the flag is set to match the size just applied.
		ScreenUtils.resize(containerSearch, collapsedHeightSearch);
        collapsedSearch = true;
        btnShowHideSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Picks the opposite of the current state: with collapsedSearch true the panel
                // goes to 260 and the flag flips to false, so the next click returns it to 40.
                int size = collapsedSearch ? expandedHeightSearch : collapsedHeightSearch;
				ScreenUtils.resize(containerSearch, size);
                collapsedSearch = !collapsedSearch;
			}
		});
		
		btnFiltrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fecha is the fallback: with no radio button checked getCheckedRadioButtonId
				// returns -1, which matches no case and leaves the order as Fecha.
				Orden orden = Orden.Fecha;
				switch (ordenGroup.getCheckedRadioButtonId()) {
					case R.id.opcionFecha:
						orden = Orden.Fecha;
						break;
					case R.id.opcionVisitas:
						orden = Orden.Visitas;
						break;
					case R.id.opcionLikes:
						orden = Orden.Likes;
						break;
				}

				// The panel collapses and the flag resets before filtering, so the next show/hide
				// click expands it again.
				ScreenUtils.resize(containerSearch, collapsedHeightSearch);
                collapsedSearch = true;
				filterer.filterChistes(searchText.getText().toString(), autor.getText().toString(), orden);
			}
		});
    }

	public static ChisteHeaderHolder newInstance(LayoutInflater inflater, ViewGroup parent, Activity activity, ChisteFilterer filterer) {
		View view = inflater.inflate(R.layout.chiste_header, parent, false);
		return new ChisteHeaderHolder(view, activity, filterer);
	}

}
