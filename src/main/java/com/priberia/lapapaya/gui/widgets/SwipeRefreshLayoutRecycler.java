/*
 * Lets pull-to-refresh start only when the attached RecyclerView can't scroll further up, that is,
 * when its top is showing. Until setRecyclerView is called, SwipeRefreshLayout's own check of its
 * child is used.
 */
package com.priberia.lapapaya.gui.widgets;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout whose pull refreshes only while the given RecyclerView is at its top.
 */
public class SwipeRefreshLayoutRecycler extends SwipeRefreshLayout {

    private RecyclerView mRecyclerView;

    public SwipeRefreshLayoutRecycler(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mRecyclerView == null) {
            return super.canChildScrollUp();
        }
        // Direction -1 asks about scrolling toward the top; true means there is content above,
        // which keeps the refresh gesture from starting.
        return ViewCompat.canScrollVertically(mRecyclerView, -1);
    }
}
