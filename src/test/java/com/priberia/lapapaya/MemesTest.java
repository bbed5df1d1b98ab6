/*
 * Checks the memes section, which is the main activity's third fragment, and the two screens it
 * opens. setUp waits until the meme grid holds five memes and the theme strip shows at least one
 * theme. The tests then load more memes and open the all-themes list or a theme's gallery from the
 * intent Robolectric records. The last test checks the column count on a narrow screen.
 */
package com.priberia.lapapaya;

import static com.priberia.lapapaya.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priberia.lapapaya.gui.activities.MainActivity;
import com.priberia.lapapaya.gui.activities.MemesGalleryActivity;
import com.priberia.lapapaya.gui.activities.TemasMemeActivity;
import com.priberia.lapapaya.gui.adapters.RecyclerViewHeaderFooterAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MemesTest {

    private MainActivity activity;
    private View view;
    private RecyclerViewHeaderFooterAdapter<?> memes;
    private RecyclerView temas;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = activity.getSupportFragmentManager().getFragments().get(2).getView();
        memes = adapter((RecyclerView) view.findViewById(android.R.id.list));
        // Both the grid and the theme strip use the platform list id, so the strip is searched
        // inside temasContainer; a search from the fragment's root could return the grid instead.
        temas = (RecyclerView) view.findViewById(R.id.temasContainer).findViewById(android.R.id.list);
        waitFor(() -> memes.getInfoSize() == 5 && temas.getChildCount() > 0);
    }

    private static RecyclerViewHeaderFooterAdapter<?> adapter(RecyclerView list) {
        return (RecyclerViewHeaderFooterAdapter<?>) list.getAdapter();
    }

    @Test
    public void memesScreenShowsTheGridTheActiveThemeAndTheThemeStrip() throws Exception {
        assertEquals(View.VISIBLE, view.findViewById(R.id.dinamicaContainer).getVisibility());
        assertEquals("Lunes", ((TextView) view.findViewById(R.id.tituloDinamica)).getText().toString());
        assertEquals("Haz un meme de tu lunes", ((TextView) view.findViewById(R.id.txtMecanica)).getText().toString());
        assertEquals(5, adapter(temas).getInfoSize());

        view.findViewById(R.id.btnCargarMas).performClick();
        // Load more adds two memes to the first five.
        waitFor(() -> memes.getInfoSize() == 7);
    }

    @Test
    public void verTemasOpensAllThemesAndPagesThroughThem() throws Exception {
        view.findViewById(R.id.btnVerTemas).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemasMemeActivity.class.getName(), intent.getComponent().getClassName());

        TemasMemeActivity todos = Robolectric.buildActivity(TemasMemeActivity.class, intent).setup().get();
        RecyclerViewHeaderFooterAdapter<?> lista = adapter((RecyclerView) todos.findViewById(android.R.id.list));
        // The five themes of the strip, then the rest from the backend.
        waitFor(() -> lista.getInfoSize() >= 6);
        // Exactly six after waiting for at least six shows that no further page was added, and the
        // hidden load more button agrees.
        assertEquals(6, lista.getInfoSize());
        assertEquals(View.INVISIBLE, todos.findViewById(R.id.btnCargarMas).getVisibility());
    }

    @Test
    public void tappingAThemeOpensAGalleryOfOnlyItsMemes() throws Exception {
        temas.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemesGalleryActivity.class.getName(), intent.getComponent().getClassName());

        MemesGalleryActivity galeria = Robolectric.buildActivity(MemesGalleryActivity.class, intent).setup().get();
        RecyclerViewHeaderFooterAdapter<?> lista = adapter((RecyclerView) galeria.findViewById(android.R.id.list));
        // The gallery's adapter counts one item more than its memes, three items against two. Load
        // more is hidden because nothing is left to load.
        waitFor(() -> lista.getItemCount() == 3 && galeria.findViewById(R.id.btnCargarMas).getVisibility() == View.INVISIBLE);
        assertEquals(2, lista.getInfoSize());
    }

    /**
     * This method's qualifier replaces the class's 360 dp width with 100 dp.
     */
    @Test
    @Config(qualifiers = "w100dp-h2400dp")
    public void aScreenNarrowerThanOneMemeShowsTheGridAndAllThemesInOneColumn() throws Exception {
        RecyclerView grid = (RecyclerView) view.findViewById(android.R.id.list);
        // At 100 dp the grid keeps a single column.
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        view.findViewById(R.id.btnVerTemas).performClick();
        TemasMemeActivity todos = Robolectric.buildActivity(TemasMemeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView lista = (RecyclerView) todos.findViewById(android.R.id.list);
        waitFor(() -> adapter(lista).getInfoSize() == 6);
        // On the same narrow screen the all-themes list also has a single column.
        assertEquals(1, ((GridLayoutManager) lista.getLayoutManager()).getSpanCount());
    }
}
