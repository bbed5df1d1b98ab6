/*
 * Checks the jokes section against the backend's data. setUp opens the main activity and waits
 * until its first fragment shows a full page of five jokes. Each test then drives the section's
 * buttons or onRefresh and waits for the titles of the joke rows to settle. titulos() reads only
 * rows held by a ChisteViewHolder, and only those that are laid out, which is why the screen is
 * made tall.
 */
package com.priberia.lapapaya;

import static com.priberia.lapapaya.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priberia.lapapaya.gui.activities.MainActivity;
import com.priberia.lapapaya.gui.adapters.RecyclerViewHeaderFooterAdapter;
import com.priberia.lapapaya.gui.fragments.ChistesFragment;
import com.priberia.lapapaya.gui.viewholders.ChisteViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ChistesTest {

    private ChistesFragment fragment;
    private RecyclerView list;
    private RecyclerViewHeaderFooterAdapter<?> adapter;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (ChistesFragment) activity.getSupportFragmentManager().getFragments().get(0);
        list = (RecyclerView) fragment.getView().findViewById(android.R.id.list);
        adapter = (RecyclerViewHeaderFooterAdapter<?>) list.getAdapter();
        waitFor(() -> titulos().size() == 5);
    }

    private List<String> titulos() {
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows held by other view holders are left out, so only joke titles are compared.
            if (list.getChildViewHolder(row) instanceof ChisteViewHolder) {
                titulos.add(((TextView) row.findViewById(R.id.txtTitulo)).getText().toString());
            }
        }
        return titulos;
    }

    @Test
    public void listLoadsAPageThenMoreAndRefreshStartsOver() throws Exception {
        assertEquals(Arrays.asList("El loro pirata", "Pepito y el maestro", "El médico", "La suegra", "El gato y el ratón"), titulos());
        View cargarMas = fragment.getView().findViewById(R.id.btnCargarMas);
        assertEquals(View.VISIBLE, cargarMas.getVisibility());

        cargarMas.performClick();
        // Load more appends two jokes after the first five; with nothing further to load, the
        // button is then hidden.
        waitFor(() -> titulos().size() == 7);
        assertEquals(Arrays.asList("Pepito en la escuela", "El perro que hablaba"), titulos().subList(5, 7));
        assertEquals(View.INVISIBLE, cargarMas.getVisibility());

        fragment.onRefresh();
        // This is checked before any wait, because onRefresh empties the adapter at once, before
        // the new page arrives.
        assertEquals(0, adapter.getInfoSize());
        waitFor(() -> titulos().size() == 5);
        assertEquals(View.VISIBLE, cargarMas.getVisibility());
    }

    @Test
    public void searchPanelFiltersByKeywordAndAuthorAndOrdersByLikes() throws Exception {
        View view = fragment.getView();
        EditText palabra = (EditText) view.findViewById(R.id.txtPalabraClave);
        EditText autor = (EditText) view.findViewById(R.id.txtAutor);

        palabra.setText("pepito");
        view.findViewById(R.id.btnFiltrar).performClick();
        waitFor(() -> titulos().equals(Arrays.asList("Pepito y el maestro", "Pepito en la escuela")));

        // The keyword is cleared, so the next search filters by author alone.
        palabra.setText("");
        autor.setText("carla");
        view.findViewById(R.id.btnFiltrar).performClick();
        waitFor(() -> titulos().equals(Arrays.asList("Pepito y el maestro", "El gato y el ratón")));

        autor.setText("");
        // The likes option is chosen before Filtrar, so that search runs with an empty keyword and
        // author.
        view.findViewById(R.id.opcionLikes).performClick();
        view.findViewById(R.id.btnFiltrar).performClick();
        // Checking the first title as well as the size waits for the likes ordering itself, not
        // just for any five-row page.
        waitFor(() -> titulos().size() == 5 && titulos().get(0).equals("El médico"));
        assertEquals(Arrays.asList("El médico", "Pepito en la escuela", "El gato y el ratón", "El loro pirata", "El perro que hablaba"), titulos());
        assertTrue(TestBackend.texts(list).contains("12"));
    }
}
