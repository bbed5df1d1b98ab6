/*
 * Feeds a list of Chiste items to a RecyclerView, leaving header and footer rows to the base
 * adapter. Item rows are inflated from list_item_chiste, given the shared ChistePlayer, and bound
 * to the Chiste at the position passed in.
 */
package com.priberia.lapapaya.gui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Chiste;
import com.priberia.lapapaya.gui.viewholders.ChisteViewHolder;
import com.priberia.lapapaya.interfaces.ChistePlayer;

import java.util.List;

public class ChistesAdapter extends RecyclerViewHeaderFooterAdapter<Chiste> {

    private ChistePlayer _chistePlayer;

    public ChistesAdapter(RecyclerView.ViewHolder header, RecyclerView.ViewHolder footer, List<Chiste> info, ChistePlayer chistePlayer) {
        super(header, footer, info);
        _chistePlayer = chistePlayer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chiste, parent, false);
        RecyclerView.ViewHolder vh = new ChisteViewHolder(v, _chistePlayer);
        return vh;
    }

    @Override
    public void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position) {
        Chiste chiste = info.get(position);
        // The cast holds as long as item rows come from onCreateViewHolderItem, which builds
        // ChisteViewHolder.
        ChisteViewHolder viewHolder = (ChisteViewHolder) holder;
        viewHolder.bindChiste(chiste);
    }
}
