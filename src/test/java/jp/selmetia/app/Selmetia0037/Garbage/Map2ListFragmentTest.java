/*
 * Checks the category list that opens after legends are chosen. It also holds openWith and rows,
 * which the other test classes use to reach this screen and read list labels. The categories shown
 * are those with an address holding every checked legend, with header rows among them that do
 * nothing when tapped. When nothing matches, the no-data view shows. The map control opens the
 * detail, and going back keeps the legend checks.
 */
package jp.selmetia.app.Selmetia0037.Garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selmetia.app.Selmetia0037.App;
import jp.selmetia.app.Selmetia0037.R;

@RunWith(RobolectricTestRunner.class)
public class Map2ListFragmentTest {
    /** Starts the app, checks the legend rows at positions and opens the category list. */
    static App openWith(int... positions) {
        // A new App starts on the legend list, where the rows are checked.
        App app = new App();
        for (int position : positions) {
            app.tapRow(R.id.legend_select_list_view, position);
        }
        app.click(R.id.to_map2_button);
        return app;
    }

    /**
     * Reads only the rows the list has laid out, which is all of them while the list fits on
     * screen.
     */
    static String[] rows(App app, int listId, int labelId) {
        ListView list = app.view(listId);
        String[] rows = new String[list.getChildCount()];
        for (int row = 0; row < rows.length; row++) {
            rows[row] = ((TextView)list.getChildAt(row).findViewById(labelId)).getText().toString();
        }
        return rows;
    }

    @Test
    public void showsTheCategoriesWithAnAddressHoldingEveryCheckedLegend() {
        // Legends 1 and 4: 北区2丁目 (addresses 4 and 2) drops out, 5 and 7 stay.
        App app = openWith(0, 2);
        assertEquals("ごみステーションマップ", app.text(R.id.title_label));
        assertNotNull(((ImageView)app.view(R.id.map_image_view)).getDrawable());
        assertEquals(View.INVISIBLE, app.view(R.id.no_data_view).getVisibility());
        // Headers and categories alternate: 北区 is the header over 北区1丁目, and 南区 the header over
        // 南区1丁目.
        String[] categories = {"北区", "北区1丁目", "南区", "南区1丁目"};
        assertEquals(String.join(",", categories), String.join(",", rows(app, R.id.category_list_view, R.id.text_label)));
    }

    @Test
    public void showsNoDataWhenNoAddressHoldsTheLegends() {
        // No address holds the legend of row 3, so the list is empty and the no-data view shows.
        App app = openWith(3);
        assertEquals(View.VISIBLE, app.view(R.id.no_data_view).getVisibility());
        assertEquals(0, ((ListView)app.view(R.id.category_list_view)).getCount());
    }

    @Test
    public void headerRowsCannotBeTappedAndCategoriesOpenTheirAddresses() {
        App app = openWith(0);
        Fragment list = app.top();
        // Row 0 is a header, so the same list fragment stays on top.
        app.tapRow(R.id.category_list_view, 0);
        assertSame(list, app.top());

        app.tapRow(R.id.category_list_view, 1);
        assertEquals(Map0AddressFragment.class, app.top().getClass());
        assertEquals(1, app.top().getArguments().getInt("categoryID"));
        // The checked legends, 1 for row 0, pass on to the address list with the category id.
        assertEquals(1, app.top().getArguments().getInt("legends"));
    }

    @Test
    public void theMapControlOpensTheDetailAndBackReturnsToTheCheckedLegends() {
        App app = openWith(1);
        app.click(R.id.to_map_detail_control);
        assertEquals(Map0DetailFragment.class, app.top().getClass());
        // Row 1 alone gives legends 2.
        assertEquals(2, app.top().getArguments().getInt("legends"));
        app.click(R.id.back_button);
        assertEquals(Map2ListFragment.class, app.top().getClass());

        // The second back returns to the legend list, where row 1 is still checked and row 0 is
        // not.
        app.click(R.id.back_button);
        assertEquals(Map0ListFragment.class, app.top().getClass());
        ListView legends = app.view(R.id.legend_select_list_view);
        assertTrue(((CheckedTextView)legends.getChildAt(1).findViewById(R.id.type_label)).isChecked());
        assertFalse(((CheckedTextView)legends.getChildAt(0).findViewById(R.id.type_label)).isChecked());
    }
}
