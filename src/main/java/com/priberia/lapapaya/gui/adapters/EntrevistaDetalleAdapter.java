/*
 * Shows a list of ComentarioEntrevista comments in a RecyclerView, with optional header and footer
 * rows passed to the base adapter. Each item row is inflated from list_item_comentario_entrevista
 * and bound to the comment at the position it is given; no callbacks are attached.
 */
package com.priberia.lapapaya.gui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.ComentarioEntrevista;
import com.priberia.lapapaya.gui.viewholders.ComentarioEntrevistaHolder;

import java.util.List;

public class EntrevistaDetalleAdapter extends RecyclerViewHeaderFooterAdapter<ComentarioEntrevista> {

    public EntrevistaDetalleAdapter(RecyclerView.ViewHolder header, RecyclerView.ViewHolder footer, List<ComentarioEntrevista> info) {
        super(header, footer, info);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comentario_entrevista, parent, false);
        RecyclerView.ViewHolder vh = new ComentarioEntrevistaHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position) {
        ComentarioEntrevista comentario = info.get(position);
        // Holds because onCreateViewHolderItem builds ComentarioEntrevistaHolder for item rows.
        ComentarioEntrevistaHolder viewHolder = (ComentarioEntrevistaHolder) holder;
        viewHolder.bindComentario(comentario);
    }
}
