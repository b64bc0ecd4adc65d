/*
 * Robolectric tests of the product detail screen, reached once from a real search result and once
 * from a hand-built intent that carries a product JSON and a brand. Native graphics mode gives
 * real text measurement, which the shrink-to-fit check on the code view depends on.
 */
package com.zenlenor.sadar;

import static com.zenlenor.sadar.CatalogTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenor.lip.components.DetailComponent;
import com.zenlenor.lip.components.TextViewPlus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        CatalogTestSupport.setUp();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void productFromSearchShowsItsCodeLineAndDetails() throws Exception {
        // Page 2 is the search page. ProductDetailActivity is then built from the intent the
        // clicked result starts.
        MainActivity main = downloadAndOpenPage(2);
        searchCode(main, "AM-1003");
        shadowOf((ListView) main.findViewById(R.id.searchResultList)).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();

        // visible() attaches the window so that the views get laid out.
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().visible().get();
        TextViewPlus code = detail.findViewById(R.id.tvCode);
        assertEquals("AM-1003", code.getText().toString());
        assertTrue(code.getTypeface().isBold());
        assertEquals("Amortiguador delantero RANGER", text(detail, R.id.tvDetail));
        assertEquals("AMORTIGUADORES", text(detail, R.id.tvLine));

        LinearLayout container = detail.findViewById(R.id.containerDetails);
        // Three views come before the detail rows, so the first DetailComponent sits at index 3.
        // The count 3 + 3 therefore means three detail rows for AM-1003.
        assertEquals(3 + 3, container.getChildCount());
        DetailComponent first = (DetailComponent) container.getChildAt(3);
        assertEquals("Posición", ((TextView) first.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals("Delantero", ((TextView) first.findViewById(R.id.tvValue)).getText().toString());
    }

    /** From categories the brand stands in place of the line; a long code shrinks to fit the width, a short one grows back. */
    @Test
    public void brandIsShownAndALongCodeShrinksToFit() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("selected_product", "{\"codigo\":\"AM-1001-EXTRA-REFORZADO-PARA-CARGA\",\"descripcion\":\"Amortiguador\"}")
                .putExtra("selected_brand", "FORD");
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().visible().get();
        // Runs the posted layout passes so that the code view has its final width and text size
        // before it is measured.
        ShadowLooper.idleMainLooper();

        assertEquals("FORD", text(detail, R.id.tvLine));
        TextViewPlus code = detail.findViewById(R.id.tvCode);
        // 34sp converted to pixels for this display, the size the code view's text is compared
        // against.
        float preferred = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 34, detail.getResources().getDisplayMetrics());
        assertTrue(code.getWidth() > 0);
        assertTrue("text size " + code.getTextSize(), code.getTextSize() < preferred);
        // The text must fit inside the content width, which is the view width minus its left and
        // right padding.
        float available = code.getWidth() - code.getPaddingLeft() - code.getPaddingRight();
        assertTrue(code.getPaint().measureText(code.getText().toString()) <= available);

        code.setText("AM-1");
        // Short text lets the size grow back. The one pixel of slack allows for rounding in the
        // converted size.
        assertTrue("text size " + code.getTextSize(), code.getTextSize() > preferred - 1);
    }
}
