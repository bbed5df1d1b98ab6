/*
 * Footer row at the end of a paged list that shows a loading indicator, a "load more" button, or
 * neither. newInstance inflates the layout and calls the private constructor. setFooterStatus both
 * records the status and switches which views are visible, and getFooterStatus reads that record
 * back.
 */
package com.priberia.lapapaya.gui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberia.lapapaya.R;
import com.priberia.lapapaya.enums.FooterStatus;

public class LoadMoreFooterHolder extends RecyclerView.ViewHolder {

    /**
     * Until setFooterStatus is first called, this reads Loading while visibility is whatever the
     * inflated layout declares.
     */
    private FooterStatus loadStatus = FooterStatus.Loading;

    private final TextView lblCargando;
    private final ProgressBar progressBar;
    private final Button btnCargarMas;

    private final View loadingLayout;

    private LoadMoreFooterHolder(View itemView) {
        super(itemView);

        lblCargando = (TextView) itemView.findViewById(R.id.txtCargando);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        btnCargarMas = (Button) itemView.findViewById(R.id.btnCargarMas);

        loadingLayout = itemView.findViewById(R.id.loadingLayout);
    }

    public static LoadMoreFooterHolder newInstance(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent only
        // supplies layout parameters.
        View view = inflater.inflate(R.layout.loading_footer, parent, false);
        return new LoadMoreFooterHolder(view);
    }

    public FooterStatus getFooterStatus() {
        return this.loadStatus;
    }

    public void setFooterStatus(FooterStatus status) {
        // The status is stored before the switch, so a null status is kept and then throws
        // NullPointerException when the switch evaluates it.
        loadStatus = status;

        switch (status) {
            case Loading:
                loadingLayout.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the space of the hidden view, so the footer keeps the same
                // height across the three states.
                btnCargarMas.setVisibility(View.INVISIBLE);
                break;

            case LoadMore:
                loadingLayout.setVisibility(View.INVISIBLE);
                btnCargarMas.setVisibility(View.VISIBLE);

                break;

            // Nothing more to load, so both the indicator and the button are hidden.
            case NoMore:
                loadingLayout.setVisibility(View.INVISIBLE);
                btnCargarMas.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void setOnClickListener(View.OnClickListener ocl) {
        // The listener goes on the button only, and an INVISIBLE button gets no taps, so clicks
        // arrive only in the LoadMore state.
        btnCargarMas.setOnClickListener(ocl);
    }
}
