/*
 * Shows a list of Entrevista items in a RecyclerView, with header and footer rows handled by the
 * base adapter. Every item holder is created with the same selector and socializer, so choosing or
 * sharing an interview goes to the objects passed to the constructor. Binding only hands over the
 * Entrevista at the given position.
 */
package com.priberia.lapapaya.gui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Entrevista;
import com.priberia.lapapaya.gui.viewholders.EntrevistaViewHolder;
import com.priberia.lapapaya.interfaces.EntrevistaSelector;
import com.priberia.lapapaya.interfaces.EntrevistaSocializer;

import java.util.List;

public class EntrevistasAdapter extends RecyclerViewHeaderFooterAdapter<Entrevista> {

    private EntrevistaSelector _entrevistaSelector;
    private EntrevistaSocializer _entrevistaSocializer;

    public EntrevistasAdapter(RecyclerView.ViewHolder header, RecyclerView.ViewHolder footer, List<Entrevista> info, EntrevistaSelector entrevistaSelector, EntrevistaSocializer entrevistaSocializer) {
        super(header, footer, info);
        _entrevistaSelector = entrevistaSelector;
        _entrevistaSocializer = entrevistaSocializer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_entrevista, parent, false);
        // Callbacks are handed over once per holder here, while onBindViewHolderItem passes only
        // the Entrevista.
        RecyclerView.ViewHolder vh = new EntrevistaViewHolder(v, _entrevistaSelector, _entrevistaSocializer);
        return vh;
    }

    @Override
    public void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position) {
        Entrevista entrevista = info.get(position);
        EntrevistaViewHolder viewHolder = (EntrevistaViewHolder) holder;
        viewHolder.bindEntrevista(entrevista);
    }
}
