/*
 * Drives the map detail screen through App. Each test reaches it from an address row or from the
 * map control, gets the GoogleMap the map fragment hands out, and reads its markers, shown window,
 * camera target and zoom. Location is granted through the application shadow, and fixes are fed
 * through the LocationManager shadow. The info window is tapped by touching MapWrapperLayout where
 * the window is drawn. Together these cover the focused marker, icons, first-fix camera moves,
 * distances, the permission request, window buttons and the no-map label.
 */
package jp.selmetia.app.Selmetia0037.Garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.selmetia.app.Selmetia0037.App;
import jp.selmetia.app.Selmetia0037.Generic.MapWrapperLayout;
import jp.selmetia.app.Selmetia0037.R;

@RunWith(RobolectricTestRunner.class)
public class Map0DetailFragmentTest {
    /**
     * Grants both fine and coarse location, the pair the detail asks for in that order.
     */
    private static void grantLocation(App app) {
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A fix on the device, 5 s after the last: the updates are asked for every 5 s. */
    private static void setFix(App app, double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow passes the location to the listeners registered on the app's LocationManager;
        // the idle that follows runs what they post.
        shadowOf((LocationManager)app.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        App.idle();
    }

    /** Legend rows checked at positions, then category row, then address row. */
    private static App openAddress(int category, int address, int... legends) {
        // Legend rows are checked first, then the category row and the address row are tapped in
        // turn.
        App app = Map2ListFragmentTest.openWith(legends);
        app.tapRow(R.id.category_list_view, category);
        app.tapRow(R.id.address_list_view, address);
        return app;
    }

    /**
     * A null title matches an untitled marker. The first match in map.markers wins, and null comes
     * back when there is none.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.markers) {
            if (title == null ? marker.getTitle() == null : title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Reads the text of a label inside the view drawn as the marker's info window.
     */
    private static String label(Marker marker, int id) {
        return ((TextView)marker.infoWindow.findViewById(id)).getText().toString();
    }

    @Test
    public void openedFromAnAddressItFocusesItsMarker() {
        // Category row 1 with legend rows 0 and 2, then address row 0.
        App app = openAddress(1, 0, 0, 2);
        GoogleMap map = app.map();
        assertEquals("ごみステーションマップ", app.text(R.id.title_label));
        // Legends 1 and 4: addresses 7, 5, 7, 7, and both refuge points.
        assertEquals(6, map.markers.size());
        // Opened from an address, the detail shows that address's window at once and centres the
        // camera on it at zoom 18.
        Marker focused = map.infoWindowMarker;
        assertEquals("1丁目公園前", focused.getTitle());
        assertEquals(34.6701, map.target.latitude, 1e-4);
        assertEquals(133.9152, map.target.longitude, 1e-4);
        assertEquals(18, map.zoom, 0);
        assertEquals("1丁目公園前", label(focused, R.id.name_label));
        assertEquals("北区1丁目2-3", label(focused, R.id.address_label));
        assertEquals("公園入口の横", label(focused, R.id.types_label));
        // Before any fix the distance is "?".
        assertEquals("直線距離\n?", label(focused, R.id.distance_label));
        app.click(R.id.back_button);
        assertEquals(Map0AddressFragment.class, app.top().getClass());
    }

    @Test
    public void markersTakeTheirLegendsIconOrThePoint0One() {
        App app = Map2ListFragmentTest.openWith(0);
        app.click(R.id.to_map_detail_control);
        GoogleMap map = app.map();
        assertEquals("ごみステーションマップ", app.text(R.id.title_label));
        // The icon files differ in width, so each marker's bitmap width shows which icon it got.
        assertEquals(10, marker(map, "南1丁目商店街").icon.bitmap.getWidth());
        assertEquals(20, marker(map, "1丁目公園前").icon.bitmap.getWidth());
        assertEquals(24, marker(map, "北小学校").icon.bitmap.getWidth());
        // Opened from the map control, no window is shown.
        assertNull(map.infoWindowMarker);
    }

    @Test
    public void withPermissionTheFirstFixMovesTheCameraAndFixesGiveDistances() {
        App app = Map2ListFragmentTest.openWith(0);
        grantLocation(app);
        app.click(R.id.to_map_detail_control);
        GoogleMap map = app.map();
        assertTrue(map.myLocationEnabled);
        // The first fix moves the camera to it; the second, far fix at 587 leaves the camera where
        // it is.
        setFix(app, 34.6612, 133.9263);
        assertEquals(34.6612, map.target.latitude, 1e-4);
        setFix(app, 34.0, 133.0);
        assertEquals(34.6612, map.target.latitude, 1e-4);

        Marker shop = marker(map, "南1丁目商店街");
        // onMarkerClick returning false leaves the map's own handling, which shows the window;
        // here the test does that by hand.
        assertFalse(map.onMarkerClickListener.onMarkerClick(shop));
        shop.showInfoWindow();
        // The label shows the distance from the latest fix, 34.0, 133.0. After the fix near the
        // shop it becomes about 920 m, while the window is still open.
        assertEquals("直線距離\n約111.8km", label(shop, R.id.distance_label));
        setFix(app, 34.6612, 133.9263);
        assertEquals("直線距離\n約920m", label(shop, R.id.distance_label));
    }

    @Test
    public void aConnectionBeforeTheMapIsReadyWaitsForTheMap() {
        App app = Map2ListFragmentTest.openWith(0);
        grantLocation(app);
        app.view(R.id.to_map_detail_control).performClick();
        // Runs one queued task at a time and stops as soon as the detail is on top, before the
        // map's ready callback has run.
        while (!(app.top() instanceof Map0DetailFragment)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The location client reports its connection before the map's ready callback has run.
        ((Map0DetailFragment)app.top()).onConnected(null);
        // map() idles, so the ready callback runs only now, after the connection; the location
        // layer is still switched on and the next fix still moves the camera.
        GoogleMap map = app.map();
        assertTrue(map.myLocationEnabled);
        setFix(app, 34.6612, 133.9263);
        assertEquals(34.6612, map.target.latitude, 1e-4);
    }

    @Test
    public void withoutPermissionItAsksAndConnectsWhenGranted() {
        App app = Map2ListFragmentTest.openWith(0);
        app.click(R.id.to_map_detail_control);
        GoogleMap map = app.map();
        // Without a grant, the detail asks for fine and then coarse location, and the location
        // layer stays off.
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[1]);
        assertFalse(map.myLocationEnabled);
        grantLocation(app);
        // The grant is made first, so the permission checks that follow the reported result pass.
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        App.idle();
        assertTrue(map.myLocationEnabled);
    }

    @Test
    public void tappingATitledMarkerFocusesItAndAnUntitledOneGetsNoWindow() {
        App app = openAddress(1, 0, 0);
        GoogleMap map = app.map();
        Marker school = marker(map, "北小学校");
        assertFalse(map.onMarkerClickListener.onMarkerClick(school));
        school.showInfoWindow();
        assertSame(school, map.infoWindowMarker);
        assertEquals("体育館", label(school, R.id.types_label));

        // The untitled marker also returns false, yet the shown window stays on the school: an
        // untitled marker gets no window.
        Marker unnamed = marker(map, null);
        assertFalse(map.onMarkerClickListener.onMarkerClick(unnamed));
        unnamed.showInfoWindow();
        assertSame(school, map.infoWindowMarker);
    }

    /** A finger on the map, where the shown info window draws the view of the window. */
    private static void tapInWindow(App app, View window, int id) {
        MapWrapperLayout wrapper = app.view(R.id.map_container);
        View view = window.findViewById(id);
        float x = (wrapper.getWidth() - window.getWidth()) / 2f + view.getWidth() / 2f;
        float y = wrapper.getHeight() / 2f - window.getHeight() + view.getHeight() / 2f;
        // Each ancestor's left and top is relative to its own parent, so the offsets are summed up
        // to, but not including, the window.
        for (; view != window; view = (View)view.getParent()) {
            x += view.getLeft();
            y += view.getTop();
        }
        App.touch(wrapper, x, y);
    }

    @Test
    public void theInfoWindowsButtonsWorkThroughTheMapAndATapHidesIt() {
        App app = openAddress(1, 0, 0);
        GoogleMap map = app.map();
        Marker focused = map.infoWindowMarker;
        // The route button starts an ACTION_VIEW intent; the loop skips any other started intents
        // queued before it.
        tapInWindow(app, focused.infoWindow, R.id.route_button);
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(app.activity).getNextStartedActivity();
        }
        // daddr carries the marker's latitude and longitude, and dirflg=d asks for driving
        // directions; the route button leaves the window open.
        assertTrue(intent.getDataString().matches("http://maps\\.google\\.com/maps\\?daddr=34\\.6701\\d*,133\\.9152\\d*&dirflg=d"));
        assertTrue(focused.isInfoWindowShown());

        // The close button hides the window, and a tap on the window itself, at 675, hides it too.
        tapInWindow(app, focused.infoWindow, R.id.close_button);
        assertFalse(focused.isInfoWindowShown());
        focused.showInfoWindow();
        map.onInfoWindowClickListener.onInfoWindowClick(focused);
        assertFalse(focused.isInfoWindowShown());
    }

    @Test
    public void aWindowButtonLooksPressedWhileDownAndATouchEndingOffItOrOffTheWindowDoesNothing() {
        App app = openAddress(1, 0, 0);
        Marker focused = app.map().infoWindowMarker;
        View close = focused.infoWindow.findViewById(R.id.close_button);
        int normal = ((ColorDrawable)close.getBackground()).getColor();
        long now = SystemClock.uptimeMillis();
        // DOWN at 2, 2 lies inside the close button, so it takes the pressed background.
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        assertNotEquals(normal, ((ColorDrawable)close.getBackground()).getColor());
        // UP at y = -50 lies outside the button, so the normal background returns and no click
        // follows.
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, -50, 0));
        assertEquals(normal, ((ColorDrawable)close.getBackground()).getColor());
        assertTrue(focused.isInfoWindowShown());

        // The wrapper's corner lies outside the centred window, so the touch goes to the map and
        // the window stays.
        App.touch(app.view(R.id.map_container), 2, 2);
        assertTrue(focused.isInfoWindowShown());
    }

    @Test
    public void withoutPlayServicesTheNoMapLabelShows() {
        App app = Map2ListFragmentTest.openWith(0);
        app.click(R.id.to_map_detail_control);
        // Hidden at first; initialize(false), the call checkGooglePlayAvailability makes when the
        // services are not available, shows the label.
        assertEquals(View.INVISIBLE, app.view(R.id.no_map_label).getVisibility());
        ((Map0DetailFragment)app.top()).initialize(false);
        assertEquals(View.VISIBLE, app.view(R.id.no_map_label).getVisibility());
    }
}
