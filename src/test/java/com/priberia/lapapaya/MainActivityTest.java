/*
 * Opens the main activity once and checks its fixed layout. It expects a pager with three titled
 * pages and three fragments in the same order as the titles. Each fragment must hold a list with
 * the platform list id, and the jokes fragment's search toggle must carry its label.
 */
package com.priberia.lapapaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.priberia.lapapaya.gui.activities.MainActivity;
import com.priberia.lapapaya.gui.fragments.ChistesFragment;
import com.priberia.lapapaya.gui.fragments.EntrevistasFragment;
import com.priberia.lapapaya.gui.fragments.MemesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @Test
    public void startShowsTheThreeSectionsWithTheirFragments() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Chistes", pager.getAdapter().getPageTitle(0));
        assertEquals("Entrevistas", pager.getAdapter().getPageTitle(1));
        assertEquals("Memes", pager.getAdapter().getPageTitle(2));

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Three fragments right after setup means every page's fragment is created at start, not
        // only the visible one.
        assertEquals(3, fragments.size());
        assertEquals(ChistesFragment.class, fragments.get(0).getClass());
        assertEquals(EntrevistasFragment.class, fragments.get(1).getClass());
        assertEquals(MemesFragment.class, fragments.get(2).getClass());
        for (Fragment fragment : fragments) {
            // Each fragment's view already exists, so getView() is non-null for all three.
            assertNotNull(fragment.getView().findViewById(android.R.id.list));
        }
        Button buscar = (Button) fragments.get(0).getView().findViewById(R.id.btnShowHideSearch);
        assertEquals("Buscar", buscar.getText().toString());
    }
}
