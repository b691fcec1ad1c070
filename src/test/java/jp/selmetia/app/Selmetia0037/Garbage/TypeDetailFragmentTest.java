/*
 * Checks the screen for one garbage type: its labels, its icon, the how-to page loaded into a
 * WebView, and what happens when a link in that page is tapped. Each test builds a fresh App and
 * opens a type by index. tapLink hands a URL straight to the WebView's client and then idles, so
 * the caller can assert on the fragment or intent the tap produced. A map link shows the address
 * on the map detail screen, and any other link starts an outside ACTION_VIEW intent.
 */
package jp.selmetia.app.Selmetia0037.Garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import jp.selmetia.app.Selmetia0037.App;
import jp.selmetia.app.Selmetia0037.R;

@RunWith(RobolectricTestRunner.class)
public class TypeDetailFragmentTest {
    /**
     * Reads the pixel width of the bitmap behind the icon view. The casts throw if the drawable is
     * not a BitmapDrawable. The width tells the icons apart: type 0 has its own icon and gives 80,
     * while type 1 falls back to the default and gives 60.
     */
    private static int iconWidth(App app) {
        return ((BitmapDrawable)((ImageView)app.view(R.id.icon_view)).getDrawable()).getBitmap().getWidth();
    }

    /** The WebView's answer to a tap on the link url. */
    private static void tapLink(App app, String url) {
        WebView webView = app.view(R.id.howto_web_view);
        // A true result means the client took the URL itself instead of letting the WebView load
        // it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        // Idles after the tap so that work it queued has run before the caller asserts.
        App.idle();
    }

    @Test
    public void showsTheTypeWithItsIconAndItsHowtoLinked() {
        App app = new App();
        app.openType(0);
        assertEquals("ごみの分け方・出し方", app.text(R.id.title_label));
        assertEquals("燃やせるごみ", app.text(R.id.name_label));
        assertEquals("生ごみ、紙くず、衣類", app.text(R.id.example_text_view));
        assertEquals(80, iconWidth(app));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView)app.view(R.id.howto_web_view)).getLastLoadDataWithBaseURL();
        // The page loads with dataPath as its base URL, so the relative href "map-1-1" resolves to
        // dataPath + "map-1-1", which is the URL the map-link test taps.
        assertEquals(app.activity.getString(R.string.dataPath), page.baseUrl);
        // (?s) lets .* span line breaks. [^<{}]+ requires link text that is not empty and contains
        // no tag or brace.
        assertTrue(page.data.matches("(?s).*<a href=\"map-1-1\">[^<{}]+</a>.*"));
        // A bare URL in the text becomes a link whose text is the URL itself.
        assertTrue(page.data.contains("<a href=\"https://www.example.jp/gomi\">https://www.example.jp/gomi</a>"));
        app.click(R.id.back_button);
        assertEquals(Map0ListFragment.class, app.top().getClass());
    }

    @Test
    public void aTypeWithoutItsOwnIconShowsTheDefault() {
        App app = new App();
        app.openType(1);
        assertEquals(60, iconWidth(app));
    }

    @Test
    public void aMapLinkShowsThatAddressOnTheMapView() {
        App app = new App();
        app.openType(0);
        tapLink(app, app.activity.getString(R.string.dataPath) + "map-1-1");
        // The list stays underneath as the first fragment, and the map detail is added above it.
        assertEquals(2, app.activity.getSupportFragmentManager().getFragments().size());
        assertEquals(Map0ListFragment.class, app.activity.getSupportFragmentManager().getFragments().get(0).getClass());
        assertEquals(Map0DetailFragment.class, app.top().getClass());
        assertEquals("ごみステーションマップ", app.text(R.id.title_label));
        GoogleMap map = app.map();
        // The marker for the linked address has its info window open, while all 10 markers are
        // still placed on the map.
        assertEquals("1丁目公園前", map.infoWindowMarker.getTitle());
        assertEquals(10, map.markers.size());
    }

    @Test
    public void anyOtherLinkOpensTheFullUrlOutside() {
        App app = new App();
        app.openType(0);
        tapLink(app, "https://www.example.jp/gomi");
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.jp/gomi", intent.getDataString());
    }
}
