/*
 * Robolectric tests of the search page of MainActivity, page 2. They cover searching by code,
 * paging with a bottom swipe, the no-result state, and clearing the search through the filter bar
 * and back. Each search goes through searchCode on the same activity, and the assertions count
 * rows in the adapter of results.
 */
package com.zenlenor.sadar;

import static com.zenlenor.sadar.CatalogTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zenlenor.lip.entities.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private MainActivity activity;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        CatalogTestSupport.setUp();
        activity = downloadAndOpenPage(2);
        results = activity.findViewById(R.id.searchResultList);
    }

    private void search(String code) {
        searchCode(activity, code);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void searchByCodeShowsResultsAndOpensOne() {
        // Lower-case input still finds upper-case codes, and 20 is the first page. Rows run in
        // code order from AM-1001, so row 3 below is AM-1004.
        search("am-10");
        assertEquals(20, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("AM-1001", ((TextView) row.findViewById(R.id.tvCode)).getText().toString());
        assertEquals("Amortiguador delantero FIESTA", ((TextView) row.findViewById(R.id.tvDetail)).getText().toString());
        assertEquals("AMORTIGUADORES", ((TextView) row.findViewById(R.id.tvLine)).getText().toString());
        // The filter bar echoes the text as it was typed, not in upper case.
        assertEquals("am-10", ((TextView) activity.findViewById(R.id.tvSearchFilter)).getText().toString());

        shadowOf(results).performItemClick(3);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The product travels as JSON in the selected_product extra, so Gson reads it back into a
        // Product to check the code.
        assertEquals("AM-1004", new Gson().fromJson(detail.getStringExtra("selected_product"), Product.class).code);
    }

    /** A swipe at the bottom adds the next page of 20; a new search starts again from the first page. */
    @Test
    public void swipeAtTheBottomLoadsTheNextPage() throws Exception {
        search("AM-");
        SwipyRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // The library keeps its refresh listener in a private field. Calling that listener with
        // BOTTOM stands in for a swipe at the bottom edge of the list.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // AM- matches 22 products: the first page of 20 plus 2 from the next page, so index 21 is
        // AM-1022.
        assertEquals(22, results.getAdapter().getCount());
        assertEquals("AM-1022", ((Product) ((com.zenlenor.lip.adapters.Item) results.getAdapter().getItem(21)).getData()).code);

        search("BU-");
        // The count is 4, not 22 + 4, because a new search replaces the list rather than appending
        // to it.
        assertEquals(4, results.getAdapter().getCount());
    }

    @Test
    public void noMatchSaysSo() {
        search("XX-9");
        assertEquals(View.VISIBLE, visibility(R.id.tvNoResults));
        // The results container is hidden so that only the no-result message shows.
        assertEquals(View.GONE, visibility(R.id.swipeRefreshLayout));
    }

    /** The filter bar and back clear the search; back with nothing to clear asks before closing. */
    @Test
    public void filterBarAndBackClearTheSearch() throws Exception {
        search("AM-");
        activity.findViewById(R.id.containerSearchSelected).performClick();
        assertEquals(View.GONE, visibility(R.id.containerSearchSelected));
        assertEquals(View.GONE, visibility(R.id.swipeRefreshLayout));
        assertEquals(View.VISIBLE, visibility(R.id.containerSearch));

        search("XX-9");
        activity.onBackPressed();
        // Back clears a search with no result just as the filter bar does, and brings the search
        // box back.
        assertEquals(View.GONE, visibility(R.id.tvNoResults));
        assertEquals(View.VISIBLE, visibility(R.id.containerSearch));
        search("RO-");
        // The search still works after clearing; RO- matches 3 products.
        assertEquals(3, results.getAdapter().getCount());

        // The first back clears the RO- search. The second, with nothing left to clear, opens the
        // exit alert.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(dialog("the exit alert").isShowing());
    }
}
