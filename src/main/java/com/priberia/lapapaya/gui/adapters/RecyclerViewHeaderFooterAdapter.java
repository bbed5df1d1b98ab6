/*
 * Lays out a RecyclerView as an optional header row, one row per element of info, and an optional
 * footer row, and maps adapter positions to list indices by subtracting the header count. The
 * header and footer are prebuilt holders returned for their view types, while the subclass creates
 * and binds the item rows. addItem, insertItem and clearItems change the list and send the
 * matching notifications.
 */
package com.priberia.lapapaya.gui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Items of info between an optional header and an optional footer; either holder may be null.
 * Subclasses create and bind the item rows, indexed in info without the header.
 */
public abstract class RecyclerViewHeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Returned as they are by onCreateViewHolder, so each one backs a single row and is never
     * bound.
     */
    private final RecyclerView.ViewHolder header;
    private final RecyclerView.ViewHolder footer;
    protected final List<T> info;
    /**
     * Raised by every clearItems, so a caller can tell a reply to a page asked for before it.
     */
    private int clearCount;

    public RecyclerViewHeaderFooterAdapter(RecyclerView.ViewHolder header, RecyclerView.ViewHolder footer, List<T> info) {
        this.header = header;
        this.footer = footer;
        this.info = info;
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent);

    public abstract void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return header;
            case TYPE_FOOTER:
                return footer;
            default:
                return onCreateViewHolderItem(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // Example: with a header, adapter position 3 binds info index 2; header and footer
            // rows are left as built.
            onBindViewHolderItem(holder, position - headerCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        // The header is checked first, so with a header, a footer and an empty info list, position
        // 0 is the header and 1 the footer.
        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Example: a header, 5 items and a footer give 7 rows; with neither holder, the count is
        // just info.size().
        return headerCount() + info.size() + (footer != null ? 1 : 0);
    }

    private int headerCount() {
        return header != null ? 1 : 0;
    }

    public boolean isPositionHeader(int position) {
        return header != null && position == 0;
    }

    public boolean isPositionFooter(int position) {
        // The footer is always the last row, so its position moves as items are added or cleared.
        return footer != null && position == getItemCount() - 1;
    }

    public int getInfoSize() {
        return info.size();
    }

    public void addItem(T item) {
        info.add(item);
        // The new element is now last in info. Example: with a header and 3 elements after the
        // add, the inserted row is position 3.
        notifyItemInserted(headerCount() + info.size() - 1);
    }

    public void insertItem(T item, int index) {
        info.add(index, item);
        // index is an index into info, so the adapter position is shifted by the header.
        notifyItemInserted(headerCount() + index);
    }

    public int getClearCount() {
        return clearCount;
    }

    public void clearItems() {
        info.clear();
        clearCount++;
        // The whole list is redrawn rather than notifying a removed range.
        notifyDataSetChanged();
    }
}
