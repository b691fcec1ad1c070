/*
 * Checks the start screen's legend list. Tapping rows toggles their checks and the row
 * backgrounds. The to-Map2 button is enabled, with tint-coloured text, only while some row is
 * checked, and it opens Map2ListFragment with the checked legends. The menu button gets a dark
 * filter only while pressed.
 */
package jp.selmetia.app.Selmetia0037.Garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selmetia.app.Selmetia0037.App;
import jp.selmetia.app.Selmetia0037.R;

@RunWith(RobolectricTestRunner.class)
public class Map0ListFragmentTest {
    /**
     * Takes the child at position directly, so it relies on the list showing its first row at the
     * top.
     */
    private static CheckedTextView row(App app, int position) {
        ListView list = app.view(R.id.legend_select_list_view);
        return list.getChildAt(position).findViewById(R.id.type_label);
    }

    /**
     * The row and button backgrounds are read as ColorDrawable colours.
     */
    private static int background(View view) {
        return ((ColorDrawable)view.getBackground()).getColor();
    }

    @Test
    public void tappingLegendsChecksThemAndEnablesTheButtonToMap2() {
        App app = new App();
        Button toMap2 = app.view(R.id.to_map2_button);
        assertFalse(toMap2.isEnabled());
        assertEquals(app.activity.getColor(R.color.gray), toMap2.getCurrentTextColor());
        int normal = background((View)row(app, 0).getParent());

        // Two rows checked with one between them unchecked, to show that checks are per row.
        app.tapRow(R.id.legend_select_list_view, 0);
        app.tapRow(R.id.legend_select_list_view, 2);
        assertTrue(row(app, 0).isChecked());
        assertFalse(row(app, 1).isChecked());
        assertTrue(row(app, 2).isChecked());
        assertNotEquals(normal, background((View)row(app, 0).getParent()));
        assertEquals(normal, background((View)row(app, 1).getParent()));
        assertTrue(toMap2.isEnabled());
        assertEquals(app.activity.tintColor, toMap2.getCurrentTextColor());

        app.click(R.id.to_map2_button);
        assertEquals(Map2ListFragment.class, app.top().getClass());
        // Row 0 counts as legend 1 and row 2 as legend 4, as in the other tests' comments, so the
        // argument is 1 + 4 = 5.
        assertEquals(5, app.top().getArguments().getInt("legends"));
    }

    @Test
    public void tappingACheckedLegendAgainUnchecksIt() {
        App app = new App();
        app.tapRow(R.id.legend_select_list_view, 1);
        // A second tap on the same row unchecks it; with nothing checked, the button turns off and
        // goes gray again.
        app.tapRow(R.id.legend_select_list_view, 1);
        assertFalse(row(app, 1).isChecked());
        assertFalse(app.view(R.id.to_map2_button).isEnabled());
        assertEquals(app.activity.getColor(R.color.gray), ((Button)app.view(R.id.to_map2_button)).getCurrentTextColor());
    }

    @Test
    public void theMenuButtonShowsTheMenuIconAndDarkensWhilePressed() {
        App app = new App();
        ImageButton menu = app.view(R.id.menu_button);
        assertNotNull(menu.getDrawable());
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // While down, the icon takes a black filter with alpha 100; on UP it goes back to the tint
        // colour.
        assertEquals(Color.argb(100, 0, 0, 0), ((PorterDuffColorFilter)menu.getColorFilter()).getColor());
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(app.activity.tintColor, ((PorterDuffColorFilter)menu.getColorFilter()).getColor());
    }
}
