/*
 * Drives MainActivity's categories page against the catalogue stub's sample data. Each test starts
 * a fresh download and opens page 1, reads the single list by rendering every adapter row, and
 * taps rows by title. The tests cover drilling from brand to model to product lines, stepping back
 * through breadcrumbs and Back, and prefix filtering from the action bar's search at each level.
 */
package com.zenlenor.sadar;

import static com.zenlenor.sadar.CatalogTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlenor.lip.entities.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoriesFragmentTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        CatalogTestSupport.setUp();
        activity = downloadAndOpenPage(1);
        list = activity.findViewById(R.id.scroll);
    }

    /**
     * Builds each row with no recycled view and reads its title, so the result reflects whichever
     * adapter the list holds now, and that adapter changes as the user drills down.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle)).getText().toString());
        return rows;
    }

    private void tap(String row) {
        shadowOf(list).performItemClick(rows().indexOf(row));
    }

    @Test
    public void browseBrandModelLinesAndOpenAProduct() {
        // The first level lists brands; tapping one replaces the list with its models and shows
        // the brand in upper case as a breadcrumb.
        assertEquals(List.of("Chevrolet", "Ford", "Nissan", "Volkswagen"), rows());
        tap("Ford");
        assertEquals(List.of("Fiesta", "Focus", "Ranger"), rows());
        assertEquals("FORD", ((TextView) activity.findViewById(R.id.tvSelectedBrand)).getText().toString());
        tap("Fiesta");

        // FIESTA's products of two lines interleave by id: each line must show once, with all of them.
        ExpandableListView lines = activity.findViewById(R.id.expandableList);
        assertEquals(View.VISIBLE, lines.getVisibility());
        ExpandableListAdapter adapter = lines.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals(List.of("AMORTIGUADORES", "BUJES", "ROTULAS"),
                List.of(adapter.getGroup(0), adapter.getGroup(1), adapter.getGroup(2)));
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals(4, adapter.getChildrenCount(1));

        // Passing a null view makes getChildView inflate a fresh row, so the click listener and
        // product tag are set just as the list would set them.
        View row = adapter.getChildView(1, 0, false, null, lines);
        assertEquals("BU-2001", ((TextView) row.findViewById(R.id.tvCode)).getText().toString());
        row.performClick();
        // The click only records the intent, whose extras carry the chosen brand and the product
        // as JSON, in the form ProductDetailActivity reads.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("FORD", detail.getStringExtra("selected_brand"));
        assertEquals("BU-2001", new Gson().fromJson(detail.getStringExtra("selected_product"), Product.class).code);
    }

    @Test
    public void breadcrumbsAndBackStepUp() {
        tap("Ford");
        tap("Fiesta");
        // The model breadcrumb leads back to the model list; the brand breadcrumb leads back to
        // the brands and hides the breadcrumb row.
        activity.findViewById(R.id.tvSelectedModel).performClick();
        assertEquals(List.of("Fiesta", "Focus", "Ranger"), rows());
        activity.findViewById(R.id.tvSelectedBrand).performClick();
        assertEquals(4, rows().size());
        assertEquals(View.GONE, activity.findViewById(R.id.containerFieldsSelected).getVisibility());

        tap("Ford");
        tap("Focus");
        // Back steps up one level at a time, from Focus's lines to Ford's models and then to the
        // brands.
        activity.onBackPressed();
        assertEquals(List.of("Fiesta", "Focus", "Ranger"), rows());
        activity.onBackPressed();
        assertEquals(4, rows().size());
    }

    /** The action bar's search narrows the list shown by prefix; clearing it restores the list. */
    @Test
    public void searchFiltersEachLevelByPrefix() {
        activity.openSearch();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        search.setQuery("n", false);
        assertEquals(List.of("Nissan"), rows());
        // An empty query matches every row, which restores all four brands.
        search.setQuery("", false);
        assertEquals(4, rows().size());

        tap("Ford");
        activity.openSearch();
        // The same SearchView now filters models; only Ranger matches "r", so case is ignored.
        search.setQuery("r", false);
        assertEquals(List.of("Ranger"), rows());
        tap("Ranger");
        assertEquals("RANGER", ((TextView) activity.findViewById(R.id.tvSelectedModel)).getText().toString());

        activity.onBackPressed();
        tap("Fiesta");
        activity.openSearch();
        // At the lines level the filter applies to group names, which leaves BUJES alone of the
        // three.
        search.setQuery("b", false);
        ExpandableListAdapter lines = ((ExpandableListView) activity.findViewById(R.id.expandableList)).getExpandableListAdapter();
        assertEquals(1, lines.getGroupCount());
        assertEquals("BUJES", lines.getGroup(0));
    }
}
