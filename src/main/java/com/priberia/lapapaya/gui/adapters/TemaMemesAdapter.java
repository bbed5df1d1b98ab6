/*
 * Shows meme themes in a RecyclerView; unlike the other adapters it never has a header, passing
 * null for it, and the footer is optional. Item holders share one TemaMemeSelector and are bound
 * to the theme at the given position, and the backing list can be read back as an ArrayList.
 */
package com.priberia.lapapaya.gui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.TemaMeme;
import com.priberia.lapapaya.gui.viewholders.TemaMemeViewHolder;
import com.priberia.lapapaya.interfaces.TemaMemeSelector;

import java.util.ArrayList;
import java.util.List;

public class TemaMemesAdapter extends RecyclerViewHeaderFooterAdapter<TemaMeme> {

    private TemaMemeSelector _temaMemeSelector;

    public TemaMemesAdapter(RecyclerView.ViewHolder footer, List<TemaMeme> info, TemaMemeSelector temaMemeSelector) {
        super(null, footer, info);
        _temaMemeSelector = temaMemeSelector;
    }

    public TemaMemesAdapter(List<TemaMeme> info, TemaMemeSelector temaMemeSelector) {
        // Builds the adapter with neither header nor footer.
        this(null, info, temaMemeSelector);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_temameme, parent, false);
        RecyclerView.ViewHolder vh = new TemaMemeViewHolder(v, _temaMemeSelector);
        return vh;
    }

    @Override
    public void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position) {
        TemaMeme temaMeme = info.get(position);
        TemaMemeViewHolder viewHolder = (TemaMemeViewHolder) holder;
        viewHolder.bindTemaMeme(temaMeme);
    }

    public ArrayList<TemaMeme> getTemasMemes() {
        // Returns info itself, not a copy; throws ClassCastException if the constructor received a
        // list other than an ArrayList.
        return (ArrayList<TemaMeme>) info;
    }
}
