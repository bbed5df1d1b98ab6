/*
 * Builds the header of an interview list: a keyword field, a radio group for the sort order, a
 * filter button and a show/hide button. Unlike the joke header, the resizing applies to the whole
 * item view, and collapsed tracks which height is current. Filtering collapses the header and
 * passes the keyword and chosen Orden to the EntrevistaFilterer given to newInstance.
 */
package com.priberia.lapapaya.gui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.enums.Orden;
import com.priberia.lapapaya.interfaces.EntrevistaFilterer;
import com.priberia.lapapaya.utilities.ScreenUtils;

public class EntrevistaHeaderHolder extends RecyclerView.ViewHolder{

    //OBJETOS DE INTERFAZ GRAFICA
	

	private final Button btnShowHide;
	
	private final EditText searchText;

	private final RadioGroup ordenGroup;
	private final Button btnFiltrar;
    /**
     * Heights passed to ScreenUtils.resize for the item view: one click takes it from 40 to 220,
     * and the next click brings it back to 40.
     */
    private final int collapsedHeight = 40;
    private final int expandedHeight = 220;
    private boolean collapsed;


    private EntrevistaHeaderHolder(final View itemView, final EntrevistaFilterer filterer){
        super(itemView);



		btnShowHide = (Button) itemView.findViewById(R.id.btnShowHide);
		
		searchText = (EditText) itemView.findViewById(R.id.txtPalabraClave);

		ordenGroup = (RadioGroup) itemView.findViewById(R.id.opcionesGroup);
		btnFiltrar = (Button) itemView.findViewById(R.id.btnFiltrar);
		 
		ScreenUtils.resize(itemView, collapsedHeight);
        collapsed = true;
        btnShowHide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                int size = collapsed ? expandedHeight : collapsedHeight;
                ScreenUtils.resize(itemView, size);
                collapsed = !collapsed;
			}
		});
		
		btnFiltrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no radio button checked the id is -1, no case matches, and the order stays
				// Fecha.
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

                // Resetting collapsed together with the height keeps the next show/hide click
                // expanding the header.
                ScreenUtils.resize(itemView, collapsedHeight);
                collapsed = true;
				filterer.filterEntrevistas(searchText.getText().toString(), orden);
			}
		});
    }

	public static EntrevistaHeaderHolder newInstance(LayoutInflater inflater, ViewGroup parent, EntrevistaFilterer filterer) {
		View view = inflater.inflate(R.layout.entrevista_header, parent, false);
		return new EntrevistaHeaderHolder(view, filterer);
	}

}
