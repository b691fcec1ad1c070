/*
 * Checks how the main activity starts and how it switches between views. At start it shows
 * Map0ListFragment with four legend rows and keeps viewCode "map". Opening a type pushes
 * TypeDetailFragment above the main fragment and passes the chosen type in its arguments, while
 * the activity's viewCode stays unchanged. Choosing a view from the menu replaces the main
 * fragment, and the activity stays locked until the queued work has run.
 */
package jp.selmetia.app.Selmetia0037;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckedTextView;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.selmetia.app.Selmetia0037.Garbage.Map0ListFragment;
import jp.selmetia.app.Selmetia0037.Garbage.TypeDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheLegendListOfTheFirstView() {
        App app = new App();
        // The App launches the activity with a launcher intent, as a home-screen start would.
        assertTrue(app.activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(Map0ListFragment.class, app.top().getClass());
        assertEquals("map", app.activity.viewCode);
        assertEquals("ごみステーションマップ", app.text(R.id.title_label));
        ListView list = app.view(R.id.legend_select_list_view);
        String[] names = {"燃やせるごみ", "燃やせないごみ", "資源ごみ", "避難場所"};
        assertEquals(names.length, list.getChildCount());
        for (int row = 0; row < names.length; row++) {
            assertEquals(names[row], ((TextView)list.getChildAt(row).findViewById(R.id.type_label)).getText().toString());
        }
    }

    @Test
    public void aMenuViewWithTypesListsThemAndOpensTheChosenOne() {
        App app = new App();
        Fragment main = app.top();
        app.openType(1);
        assertEquals(TypeDetailFragment.class, app.top().getClass());
        // The detail fragment gets its data only through its arguments: viewCode "type" and the
        // chosen item as a serializable HashMap.
        assertEquals("type", app.top().getArguments().getString("viewCode"));
        // Type index 1 is "資源ごみ", which is the third legend row, so type indexes do not follow the
        // legend order.
        assertEquals("資源ごみ", ((HashMap<?, ?>)app.top().getArguments().getSerializable("typeItem")).get("name"));
        // The original main fragment is still first, so the detail was added on top of it, not
        // swapped in.
        assertSame(main, app.activity.getSupportFragmentManager().getFragments().get(0));
        assertEquals("map", app.activity.viewCode);
    }

    @Test
    public void anyOtherMenuViewBecomesTheMainScreen() {
        App app = new App();
        Fragment main = app.top();
        // Taps legend row 0 before switching, so the final check shows the row's state did not
        // carry over to the rebuilt screen.
        app.tapRow(R.id.legend_select_list_view, 0);
        app.click(R.id.menu_button);
        // Picks index 0, "ごみステーションマップ", which is the view already shown, yet the main screen is
        // still rebuilt (checked below).
        App.choose("ごみステーションマップ,ごみの分け方・出し方", 0);
        // The activity is locked right after the choice and unlocks only once the queued work has
        // run.
        assertTrue(app.activity.locked);
        App.idle();
        assertFalse(app.activity.locked);
        // The fresh fragment replaces the old one instead of stacking above it.
        assertEquals(1, app.activity.getSupportFragmentManager().getFragments().size());
        assertNotSame(main, app.top());
        assertEquals("ごみステーションマップ", app.text(R.id.title_label));
        ListView legends = app.view(R.id.legend_select_list_view);
        assertFalse(((CheckedTextView)legends.getChildAt(0).findViewById(R.id.type_label)).isChecked());
    }
}
