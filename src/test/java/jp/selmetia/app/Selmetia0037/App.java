package jp.selmetia.app.Selmetia0037;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** Starts the app from its launcher intent and taps through it as a user would. */
public class App {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
            RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("jp.selmetia.app.Selmetia0037")).setup().get();

    public App() {
        idle();
    }

    /** Runs what is posted, animations and the 500 ms tap locks included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    public <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    public String text(int id) {
        return ((TextView)view(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The map stand-in of the map detail on top, as the map fragment hands it out. */
    public GoogleMap map() {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment)top().getChildFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    /** A finger down and up at (x, y) of the view. */
    public static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the row at position of the list id on the screen on top. */
    public void tapRow(int id, int position) {
        ListView list = view(id);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        touch(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** Checks the latest dialog's items and chooses the one at position. */
    public static void choose(String items, int position) {
        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
        assertEquals(items, String.join(",", shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(position);
    }

    /** Opens the type at position from the menu's garbage-type view. */
    public void openType(int position) {
        click(R.id.menu_button);
        choose("ごみステーションマップ,ごみの分け方・出し方", 1);
        choose("燃やせるごみ,資源ごみ", position);
        idle();
    }
}
