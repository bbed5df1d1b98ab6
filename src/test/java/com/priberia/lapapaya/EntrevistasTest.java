/*
 * Checks the interviews section, which is the main activity's second fragment, and the detail
 * screen it opens. setUp keeps the Backend returned by TestBackend.start(), so one test can hold
 * its monitor and make two requests overlap. rows() picks the laid-out interview rows, and
 * titulos() reads their titles. The detail tests build EntrevistaDetalleActivity from the started
 * intent, or from one made by hand, and wait on its comment adapter's item count.
 */
package com.priberia.lapapaya;

import static com.priberia.lapapaya.TestBackend.texts;
import static com.priberia.lapapaya.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priberia.lapapaya.dto.Entrevista;
import com.priberia.lapapaya.gui.activities.EntrevistaDetalleActivity;
import com.priberia.lapapaya.gui.activities.MainActivity;
import com.priberia.lapapaya.gui.adapters.RecyclerViewHeaderFooterAdapter;
import com.priberia.lapapaya.gui.fragments.EntrevistasFragment;
import com.priberia.lapapaya.gui.viewholders.EntrevistaViewHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class EntrevistasTest {

    private Backend backend;
    private MainActivity activity;
    private EntrevistasFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (EntrevistasFragment) activity.getSupportFragmentManager().getFragments().get(1);
        list = (RecyclerView) fragment.getView().findViewById(android.R.id.list);
        waitFor(() -> rows().size() == 5);
    }

    private List<View> rows() {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows held by an EntrevistaViewHolder count, so other row types never enter the
            // five-row wait.
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof EntrevistaViewHolder) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private List<String> titulos() {
        List<String> titulos = new ArrayList<>();
        for (View row : rows()) {
            titulos.add(((TextView) row.findViewById(R.id.txtTitulo)).getText().toString());
        }
        return titulos;
    }

    @Test
    public void listLoadsAndSearchFiltersByKeywordAndOrder() throws Exception {
        assertEquals(Arrays.asList("El comediante", "La actriz", "El futbolista", "La cantante", "El payaso del barrio"), titulos());

        View view = fragment.getView();
        ((EditText) view.findViewById(R.id.txtPalabraClave)).setText("humor");
        view.findViewById(R.id.opcionLikes).performClick();
        view.findViewById(R.id.btnFiltrar).performClick();
        // With the keyword humor and the likes ordering only two interviews remain, with El payaso
        // del barrio first.
        waitFor(() -> titulos().equals(Arrays.asList("El payaso del barrio", "El comediante")));
    }

    @Test
    public void aRefreshStillPendingWhenTheFilterChangesAddsNothingToTheFilteredList() throws Exception {
        View view = fragment.getView();
        ((EditText) view.findViewById(R.id.txtPalabraClave)).setText("humor");
        // The backend answers neither request before both are sent.
        synchronized (backend) {
            // onRefresh and the filter both send their requests while the monitor is held. A
            // refresh reply that lands late must not add its five unfiltered rows to the filtered
            // list.
            fragment.onRefresh();
            view.findViewById(R.id.btnFiltrar).performClick();
        }
        waitFor(() -> titulos().size() >= 2);
        // Time for the other reply to arrive too.
        Thread.sleep(300);
        // waitFor is called with a condition that already holds, for the work it does before its
        // first check, so the late reply is handled before the assertion.
        waitFor(() -> true);
        // Exactly the two filtered titles, in the default order, show that the refresh reply added
        // nothing.
        assertEquals(Arrays.asList("El comediante", "El payaso del barrio"), titulos());
    }

    @Test
    public void tappingOneOpensItsDetailWithCommentsAndCountsAVisit() throws Exception {
        rows().get(0).performClick();
        // Robolectric records the intent instead of starting the activity, so the test builds the
        // detail screen from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntrevistaDetalleActivity.class.getName(), intent.getComponent().getClassName());

        EntrevistaDetalleActivity detalle = Robolectric.buildActivity(EntrevistaDetalleActivity.class, intent).setup().get();
        RecyclerView comentarios = (RecyclerView) detalle.findViewById(android.R.id.list);
        RecyclerViewHeaderFooterAdapter<?> adapter = (RecyclerViewHeaderFooterAdapter<?>) comentarios.getAdapter();
        // Five comments make up the first page; the shown texts hold the interview's own texts and
        // counts as well as the comments.
        waitFor(() -> adapter.getInfoSize() == 5);
        List<String> shown = texts(comentarios);
        assertTrue(shown.containsAll(Arrays.asList("El comediante", "Cómo escribe sus chistes.", "Tags: humor", "3",
                "3 Reproducciones", "Beto Ruiz dijo:", "El mejor chef")));
        // The second child of the list is the first comment row.
        assertEquals("El mejor chef", ((TextView) comentarios.getChildAt(1).findViewById(R.id.txtComentario)).getText().toString());

        detalle.findViewById(R.id.btnCargarMas).performClick();
        // Load more brings one further comment, for six in all.
        waitFor(() -> adapter.getInfoSize() == 6);

        // The backend counted the visit: a fresh page shows it.
        fragment.onRefresh();
        waitFor(() -> rows().size() == 5);
        assertEquals("3 Reproducciones", ((TextView) rows().get(0).findViewById(R.id.lblRprs)).getText().toString());
    }

    @Test
    public void aReplyWithAnErrorCodeLeavesTheCommentsEmptyAndOffersLoadMore() throws Exception {
        // An interview made by hand with id 99; the backend's reply for its comments carries an
        // error code.
        Entrevista borrada = new Entrevista(new JSONObject("{\"id\": 99, \"titulo\": \"Borrada\", \"fechaUpload\": \"2015-01-01\"}"));
        Intent intent = new Intent(activity, EntrevistaDetalleActivity.class).putExtra("entrevista", borrada);
        EntrevistaDetalleActivity detalle = Robolectric.buildActivity(EntrevistaDetalleActivity.class, intent).setup().get();

        View cargarMas = detalle.findViewById(R.id.btnCargarMas);
        // Waiting on the load more button covers the whole error path: afterwards the loading
        // layout is hidden and the list stays empty.
        waitFor(() -> cargarMas.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, detalle.findViewById(R.id.loadingLayout).getVisibility());
        RecyclerView comentarios = (RecyclerView) detalle.findViewById(android.R.id.list);
        assertEquals(0, ((RecyclerViewHeaderFooterAdapter<?>) comentarios.getAdapter()).getInfoSize());
    }
}
