/*
 * Shows memes in a RecyclerView, leaving header and footer rows to the base adapter, with each
 * item holder wired to one shared MemeSelector. It also exposes the backing list and looks up a
 * meme's index in it.
 */
package com.priberia.lapapaya.gui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Meme;
import com.priberia.lapapaya.gui.viewholders.MemeViewHolder;
import com.priberia.lapapaya.interfaces.MemeSelector;

import java.util.ArrayList;
import java.util.List;

public class MemesAdapter extends RecyclerViewHeaderFooterAdapter<Meme> {

    private MemeSelector _memeSelector;

    public MemesAdapter(RecyclerView.ViewHolder header, RecyclerView.ViewHolder footer, List<Meme> info, MemeSelector memeSelector) {
        super(header, footer, info);
        _memeSelector = memeSelector;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_meme, parent, false);
        RecyclerView.ViewHolder vh = new MemeViewHolder(v, _memeSelector);
        return vh;
    }

    @Override
    public void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position) {
        Meme meme = info.get(position);
        MemeViewHolder viewHolder = (MemeViewHolder) holder;
        viewHolder.bindMeme(meme);
    }

    public int getPositionForMeme(Meme meme) {
        // indexOf compares with Meme.equals, so any meme with the same pk matches; -1 means it is
        // not in the list.
        return info.indexOf(meme);
    }

    public ArrayList<Meme> getMemes() {
        // Returns info itself rather than a copy, and throws ClassCastException unless the list
        // given to the constructor was an ArrayList.
        return (ArrayList<Meme>) info;
    }
}
