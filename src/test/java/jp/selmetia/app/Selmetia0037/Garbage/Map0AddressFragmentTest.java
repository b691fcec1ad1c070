/*
 * Opens the address list through the category list and then the detail, and checks that back steps
 * return one screen at a time. Legend rows 0 and 2 are checked first, so only addresses holding
 * both legends are listed.
 */
package jp.selmetia.app.Selmetia0037.Garbage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selmetia.app.Selmetia0037.App;
import jp.selmetia.app.Selmetia0037.R;

@RunWith(RobolectricTestRunner.class)
public class Map0AddressFragmentTest {
    @Test
    public void listsTheCategorysAddressesHoldingEveryCheckedLegendAndOpensTheirDetail() {
        // Legends 1 and 4 in 北区1丁目: address 1 (5) stays, address 2 (3) drops out.
        App app = Map2ListFragmentTest.openWith(0, 2);
        // Row 0 of the category list is the 北区 header, so row 1 is the category 北区1丁目, which has
        // categoryID 1.
        app.tapRow(R.id.category_list_view, 1);
        assertEquals("ごみステーションマップ", app.text(R.id.title_label));
        assertEquals("1丁目公園前", String.join(",", Map2ListFragmentTest.rows(app, R.id.address_list_view, R.id.name_label)));
        assertEquals("北区1丁目2-3", String.join(",", Map2ListFragmentTest.rows(app, R.id.address_list_view, R.id.address_label)));

        // The only remaining address row opens its detail, with the category and address ids as
        // arguments.
        app.tapRow(R.id.address_list_view, 0);
        assertEquals(Map0DetailFragment.class, app.top().getClass());
        assertEquals(1, app.top().getArguments().getInt("categoryID"));
        assertEquals(1, app.top().getArguments().getInt("addressID"));
        // Each back removes only the top modal, first the detail and then the address list.
        app.click(R.id.back_button);
        assertEquals(Map0AddressFragment.class, app.top().getClass());
        app.click(R.id.back_button);
        assertEquals(Map2ListFragment.class, app.top().getClass());
    }
}
