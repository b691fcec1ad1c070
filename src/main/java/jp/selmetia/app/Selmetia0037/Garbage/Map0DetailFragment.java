/*
 * Shows a scaled, full-screen map of locations read from plist files in the app's files directory,
 * with a distance-aware info window for the tapped marker. onCreateView scales the toolbar and
 * back button by screen width, sets the title, and builds legend icons from those files. It then
 * asks the activity to check Google Play services; initialize either shows the no-map label or
 * adds the nested InnerMapFragment. That map fragment reaches this fragment through the static
 * `that` field: it creates the location client and request, places markers, and hands marker
 * clicks, info windows and location callbacks to the outer methods. onAttach must run before
 * onCreateView, because the static activity reference is set there.
 */
package jp.selmetia.app.Selmetia0037.Garbage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.widget.Space;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.selmetia.app.Selmetia0037.Generic.MapWrapperLayout;
import jp.selmetia.app.Selmetia0037.Generic.OnInfoWindowElemTouchListener;
import jp.selmetia.app.Selmetia0037.MainActivity;
import jp.selmetia.app.Selmetia0037.R;
import jp.selmetia.app.Selmetia0037.Util.PlistParser;

/**
 * Acts at once as the location client's connection callbacks, the location listener, the
 * marker-click handler and the info-window adapter; InnerMapFragment registers this single
 * instance for every role.
 */
public class Map0DetailFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter {
    private FrameLayout legendView;
    private TextView noMapLabel;
    private GoogleMap map;
    private ArrayAdapter<Object> adapter;
    /**
     * Static, so it holds the code of the most recently created instance; the title is taken from
     * the menu entry whose "code" equals it.
     */
    private static String viewCode;
    private HashMap<String,String> fileNames;
    /**
     * Static so the static nested InnerMapFragment can reach the activity; it is set in onAttach
     * and read by both classes.
     */
    private static MainActivity mainActivity;

    private int width;
    private int height;
    /**
     * Screen width over a 320-pixel design width, used to multiply every size and text size; a
     * 1080-pixel-wide container gives 1080 / 320 = 3.375.
     */
    private float factor;

    /**
     * Static pointer to the instance that last ran onCreateView; InnerMapFragment and the back
     * button act on whatever instance it names when they run.
     */
    private static Map0DetailFragment that;

    /**
     * Bit mask from the arguments; an address marker is drawn only when its legend ID contains
     * every bit of this mask.
     */
    private static int legends;
    private int categoryID;
    private int addressID;
    private static MapWrapperLayout mapWrapperLayout;

    /**
     * Keys are legend IDs as strings, plus "0" for the fallback icon; values are Bitmaps stored as
     * Object and cast where markers are built.
     */
    private HashMap<String,Object> mapLegendImages;
    /**
     * Legend ID to legend name, filled alongside the images.
     */
    private HashMap<String,String> mapLegendTypes;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mLocationClient;
    /**
     * Latest device fix, null until one arrives; while null, distances read "?" and the next fix
     * may recenter the camera.
     */
    private Location location;
    /**
     * Marker whose info window is kept current; either the address chosen through the arguments or
     * the last titled marker tapped.
     */
    private Marker focusedMarker;

    /**
     * Reads the sizing, file names and arguments first, because every later step scales by factor
     * or looks files up through fileNames.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map0_detail, container, false);
        width = mainActivity.mainContainer.getWidth();
        height = mainActivity.mainContainer.getHeight();
        factor = (float)width / 320;
        fileNames = mainActivity.fileNames;
        // getArguments() must be non-null and carry categoryID, addressID, legends and viewCode;
        // the integer keys read 0 when absent.
        categoryID = getArguments().getInt("categoryID");
        addressID = getArguments().getInt("addressID");
        legends = getArguments().getInt("legends");

//	toolbar
        FrameLayout toolbar = v.findViewById(R.id.toolbar);
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(
                toolbar.getLayoutParams().width,
                (int)(toolbar.getLayoutParams().height*factor)
        ));

//	titleLabel
        TextView titleLabel = v.findViewById(R.id.title_label);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleLabel.getTextSize() * factor);

//      noMapLabel
        noMapLabel = v.findViewById(R.id.no_map_label);
        noMapLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, noMapLabel.getTextSize() * factor);

//      mapWrapperLayout
        mapWrapperLayout = v.findViewById(R.id.map_container);

        viewCode = getArguments().getString("viewCode");
        adapter = null;
        try {
            // Each menu entry whose code matches sets the title, so the last match wins; an entry
            // without "code" throws NullPointerException, which skips the rest of the try block,
            // legend loading included.
            ArrayList<HashMap<String,String>> menuList = (ArrayList<HashMap<String,String>>)new PlistParser().parse(new FileInputStream(mainActivity.getFilesDir()+"/"+fileNames.get("data:menu")));
            for(int i=0;i<menuList.size();i++){
                if(menuList.get(i).get("code").equals(viewCode)){
                    titleLabel.setText(menuList.get(i).get("name"));
                }
            }

            ArrayList<HashMap<String,String>> legendList = (ArrayList<HashMap<String,String>>)new PlistParser().parse(new FileInputStream(mainActivity.getFilesDir()+"/"+fileNames.get("data:map_legend")));
            mapLegendImages = new HashMap<>();
            mapLegendTypes = new HashMap<>();
            // The fallback icon is stored at the decoded size, unlike the legend icons, which are
            // scaled below.
            mapLegendImages.put("0",mainActivity.decodeFile("image:point0"));
            for(int i=0;i<legendList.size();i++){
                String key = legendList.get(i).get("mapLegendID");
                int mapLegendID = Integer.parseInt(key);
                // IDs above 100000 look for an image under a "-2" suffixed key; for example,
                // 100005 looks up "image:point100005-2" and stores it as "100005-2", while 42
                // looks up "image:point42" and stores it as "42".
                if(mapLegendID >100000){
                    key +="-2";
                }
                // Legend icons are squashed to a square 10 × factor pixels wide, so 32 pixels when
                // factor is 3.2.
                if(fileNames.containsKey("image:point"+key)){
                    mapLegendImages.put(key,
                            Bitmap.createScaledBitmap(
                                    mainActivity.decodeFile("image:point"+key), (int)(10 * factor), (int)(10 * factor), false
                            )
                    );
                }
                // For IDs above 100000, the plain-ID image is also stored, unscaled, under the
                // plain key; markers look icons up by the plain ID, so they receive this image.
                if(mapLegendID >100000 && fileNames.containsKey("image:point"+legendList.get(i).get("mapLegendID"))){
                    mapLegendImages.put(legendList.get(i).get("mapLegendID"),
                            mainActivity.decodeFile("image:point"+legendList.get(i).get("mapLegendID"))
                            );
                }

                mapLegendTypes.put(legendList.get(i).get("mapLegendID"),
                        legendList.get(i).get("name"));
            }

        } catch (FileNotFoundException | NullPointerException e){
        }

//      backButton
        Button backButton = v.findViewById(R.id.back_button);
        // Builds a left-pointing back icon by rotating the right arrow 180 degrees and painting it
        // in the activity's tint colour.
        Bitmap backImage = BitmapFactory.decodeResource(mainActivity.getResources(),R.drawable.right_arrow);
        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        Bitmap revBackImage = Bitmap.createBitmap(backImage,0,0,backImage.getWidth(),backImage.getHeight(),matrix,true);
        Canvas newCanvas = new Canvas(revBackImage);
        // SRC_IN keeps the bitmap's alpha and replaces colour only where pixels are opaque, so the
        // arrow shape takes the tint and the transparent background stays clear.
        newCanvas.drawColor(mainActivity.tintColor, PorterDuff.Mode.SRC_IN);
        Drawable image = new BitmapDrawable(mainActivity.getResources(),revBackImage);
        // Compound drawables need explicit bounds; the icon is drawn at factor / 3 of its bitmap
        // size, so 1 : 1 when factor is 3.
        image.setBounds(0,0,(int)(revBackImage.getWidth()*factor/3),(int)(revBackImage.getHeight()*factor/3));
        backButton.setCompoundDrawables(image,null,null,null);
        backButton.setLayoutParams(new FrameLayout.LayoutParams(
                (int)(backButton.getLayoutParams().width * factor),
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        backButton.setPadding(
                (int)(backButton.getPaddingLeft() * factor),
                0,
                (int)(backButton.getPaddingRight() * factor),
                0
        );
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backButton.getTextSize() * factor);
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Passes the static `that`, which by click time names the latest instance and not
                // necessarily the one that built this button.
                mainActivity.removeModal(that);
            }
        });

        // Must be set before initialize adds InnerMapFragment, whose onCreateView writes through
        // `that`.
        that = this;

        // The map reference stays null until onMapReady, and onConnected returns early while it is
        // null.
        map = null;
        noMapLabel.setVisibility(View.INVISIBLE);
        // The availability answer is expected to come back through initialize; until then, neither
        // the map nor the no-map label is visible.
        mainActivity.checkGooglePlayAvailability();
        return v;

    }

    /**
     * Called with the Play services check result; the map is added as a child fragment into the
     * MapWrapperLayout container, so only one call should add it.
     */
    public void initialize(boolean isPlayServiceValid){
        if(!isPlayServiceValid){
            noMapLabel.setVisibility(View.VISIBLE);
        } else {
            InnerMapFragment innerMapFragment = new InnerMapFragment();
            FragmentManager fm = getChildFragmentManager();
            fm.beginTransaction().add(R.id.map_container, innerMapFragment).commit();
        }
    }

    /**
     * Opening slides the new screen in from the right and the old one out to the left, closing
     * does the reverse, and other transitions use the default animation.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN){
            if(enter){
                return AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_right);
            } else {
                return AnimationUtils.loadAnimation(getActivity(),R.anim.slide_out_left);
            }
        } else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE){
            if(enter){
                return AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_left);
            } else {
                return AnimationUtils.loadAnimation(getActivity(),R.anim.slide_out_right);
            }
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Throws ClassCastException if the host is not MainActivity; every later method depends on
        // this field.
        mainActivity = (MainActivity)activity;
    }

    /**
     * Returning null makes the Maps API keep its default window frame and ask getInfoContents for
     * the inner view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if(connectionResult.hasResolution()){
            try {
                // Request code 9000 is sent with the resolution intent; the result arrives at the
                // activity, not here.
                connectionResult.startResolutionForResult(mainActivity, 9000);
            } catch (IntentSender.SendIntentException e){
            }
        } else {
            // The whole hint text is the positive button's label and its listener is empty, so
            // tapping it only dismisses the dialog.
            new AlertDialog.Builder(mainActivity)
                    .setTitle("位置情報取得に失敗しました")
                    .setPositiveButton(
                            "位置情報サービスをオフにしている場合は、端末の「設定」にてオンにしてください。"
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @SuppressLint("NewApi")
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Below API 23 permissions are granted at install; from 23 on, both fine and coarse
        // location must already be granted or nothing happens.
        if (Build.VERSION.SDK_INT<23 || (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED) ) {
            // A connection that comes before the map is ready waits: onMapReady calls this again.
            if (map == null) {
                return;
            }
            map.setMyLocationEnabled(true);

            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(mainActivity);

            // The cached last location gives an immediate distance before the first live update.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(mainActivity, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location l) {
                            // The camera recenters on the first fix only when no marker is
                            // focused, so the view stays on a chosen address; a null result leaves
                            // the camera untouched.
                            if (focusedMarker == null && location == null && l != null) {
                                map.moveCamera(CameraUpdateFactory.newLatLng(
                                        new LatLng(l.getLatitude(), l.getLongitude())
                                ));
                            }
                            location = l;
                            if (focusedMarker != null) {
                                // Showing the window again makes the map call getInfoContents once
                                // more, which redraws the new distance.
                                updateInfoWindow(focusedMarker);
                                focusedMarker.showInfoWindow();
                            }
                        }
                    });

            // Live updates use the request built in InnerMapFragment (every 5 s, at most every 1
            // s, and only after a 10 m move), with this fragment as the listener.
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the request sent from InnerMapFragment.onStart; only the first result,
            // fine location, is checked before connecting, and a denial leaves the client
            // unconnected.
            case 1:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    mLocationClient.connect();
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Same rule as onConnected: the camera follows the device only for the very first fix and
        // only if no marker is focused.
        if(focusedMarker == null && location == null){
            map.moveCamera(CameraUpdateFactory.newLatLng(
                    new LatLng(loc.getLatitude(), loc.getLongitude())));
        }

        location = loc;
        if(focusedMarker != null){
            // A window the user has closed is not reopened, but its snippet will be refreshed on
            // the next tap.
            if(focusedMarker.isInfoWindowShown()){
                updateInfoWindow(focusedMarker);
                focusedMarker.showInfoWindow();
            }
        }
    }

    /**
     * Snippets hold tab-separated fields: label, distance, address, comment and a trailing field;
     * only field 1 is replaced, so "直線距離\t?\t…" becomes "直線距離\t約120m\t…".
     */
    private void updateInfoWindow(Marker marker){
        String args[] = marker.getSnippet().split("\t");
        String distance = getDistance(marker.getPosition());
        args[1] = distance;
        StringBuffer snippetStr = new StringBuffer();

        for(String arg:args){
            if(snippetStr.length()>0){
                snippetStr.append("\t");
            }
            snippetStr.append(arg);
        }
        marker.setSnippet(snippetStr.toString());
    }

    /**
     * Straight-line metres from Location.distanceTo; for example, 123456 m gives 1234.56, rounded
     * to 1235, then 123.5, shown as "約123.5km", while 1234 m gives 123.4, rounded to 123, then
     * 1230, shown as "約1230m".
     */
    private String getDistance(LatLng latLng){
        if(location == null){
            return "?";
        }
        Location markerPoint = new Location("A");
        markerPoint.setLatitude(latLng.latitude);
        markerPoint.setLongitude(latLng.longitude);
        double distance = location.distanceTo(markerPoint);

        if(distance > 100000.0){
            distance = Math.round(distance / 100.0);
            distance = distance / 10;
            return String.format("約%.1fkm",(float)distance);
        } else {
            distance = Math.round(distance / 10.0);
            distance = distance * 10;
            return String.format("約%dm",(long)distance);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers without titles are decorative points: no focus change and no snippet, which they
        // lack.
        if(marker.getTitle() == null || marker.getTitle().equals("")){
            return false;
        }
        focusedMarker = marker;
        updateInfoWindow(marker);
        // Returning false lets the map do its default of centering the marker and opening its
        // window, which calls getInfoContents after the distance is updated.
        return false;
    }

    /**
     * Builds a fresh view on each call; the map draws it as a static image, so the buttons respond
     * only through the touch listeners and the wrapper layout registration at the end.
     */
    @Override
    public View getInfoContents(final Marker marker) {
        if(marker.getTitle() == null || marker.getTitle().equals("")){
            return null;
        }

        // Needs at least five fields; snippets end in a tab and a space, so split keeps a fifth
        // element instead of dropping a trailing empty one.
        String[] args = marker.getSnippet().split("\t");

        View v  = LayoutInflater.from(mainActivity)
                .inflate(R.layout.info_window, null);

        FrameLayout calloutContainer = v.findViewById(R.id.callout_container);
        ViewGroup.LayoutParams calloutContainerParams = calloutContainer.getLayoutParams();
        // The width comes from the layout file and is multiplied by factor, while height wraps its
        // content; all sizes below scale the same way.
        calloutContainer.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (calloutContainerParams.width * factor),
                FrameLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout calloutView = v.findViewById(R.id.callout_view);
        LinearLayout.LayoutParams calloutViewParams = (LinearLayout.LayoutParams)calloutView.getLayoutParams();
        calloutView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (calloutViewParams.height * factor)));

        TextView nameLabel = v.findViewById(R.id.name_label);
        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameLabel.getTextSize() * factor);

        TextView addressLabel = v.findViewById(R.id.address_label);
        addressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, addressLabel.getTextSize() * factor);

        TextView typesLabel = v.findViewById(R.id.types_label);
        typesLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, typesLabel.getTextSize() * factor);

        TextView routeLabel = v.findViewById(R.id.route_label);
        routeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, routeLabel.getTextSize() * factor);

        Button routeButton = v.findViewById(R.id.route_button);
        routeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, routeButton.getTextSize() * factor);

        TextView webLabel = v.findViewById(R.id.web_label);
        webLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, webLabel.getTextSize() * factor);

        TextView distanceLabel = v.findViewById(R.id.distance_label);
        distanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, distanceLabel.getTextSize() * factor);

        Button closeButton = v.findViewById(R.id.close_button);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, closeButton.getTextSize() * factor);
        LinearLayout.LayoutParams closeButtonParams = (LinearLayout.LayoutParams)closeButton.getLayoutParams();
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(closeButtonParams.height * factor)));
        closeButton.setPadding(
                (int)(closeButton.getPaddingLeft()*factor),
                (int)(closeButton.getPaddingTop()*factor),
                (int)(closeButton.getPaddingRight()*factor),
                (int)(closeButton.getPaddingBottom()*factor)
        );

        TextView triangleLabel = v.findViewById(R.id.triangle_label);
        FrameLayout.LayoutParams triangleLabelParams = (FrameLayout.LayoutParams)triangleLabel.getLayoutParams();
        triangleLabelParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        triangleLabelParams.setMargins(0, 0, 0, (int)(triangleLabelParams.bottomMargin * factor));
        triangleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, triangleLabel.getTextSize() * factor);

        Space calloutSpacer = v.findViewById(R.id.callout_spacer);
        LinearLayout.LayoutParams calloutSpacerParams = (LinearLayout.LayoutParams)calloutSpacer.getLayoutParams();
        calloutSpacer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(calloutSpacerParams.height * factor)));

        // Fill the labels from the marker's title and tab-separated snippet
        distanceLabel.setText(args[0] + "\n" + args[1]);
        nameLabel.setText(marker.getTitle());
        addressLabel.setText(args[2]);
        typesLabel.setText(args[3]);
        // An empty fifth field hides the web line; otherwise any web address, email or phone
        // number in it becomes a link.
        if(args[4].equals("")){
            webLabel.setVisibility(View.GONE);
        } else {
            webLabel.setVisibility(View.VISIBLE);
            webLabel.setText(args[4]);
            Linkify.addLinks(webLabel, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }

        // ルート表示ボタン
        routeButton.setOnTouchListener(new OnInfoWindowElemTouchListener(routeButton,
                this.getResources().getDrawable(
                        R.drawable.common_google_signin_btn_icon_light_normal),
                this.getResources().getDrawable(
                        R.drawable.common_google_signin_btn_icon_light_focused)){
            @Override
            protected void onClickConfirmed(View v, Marker clickedMarker) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens a driving-directions view to the marker position through an ACTION_VIEW
                // intent; it uses the captured marker, not clickedMarker.
                String uri = "http://maps.google.com/maps?daddr="+ marker.getPosition().latitude+","+marker.getPosition().longitude+"&dirflg=d";
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });

        // 吹き出しを閉じるボタン
        closeButton.setOnTouchListener(new OnInfoWindowElemTouchListener(closeButton,
                this.getResources().getDrawable(
                        R.drawable.common_google_signin_btn_icon_light_normal),
                this.getResources().getDrawable(
                        R.drawable.common_google_signin_btn_icon_light_focused)){
            @Override
            protected void onClickConfirmed(View v, Marker clickedMarker) {
                // Hiding the window does not clear focusedMarker, so location updates keep
                // refreshing its snippet but leave the window closed.
                marker.hideInfoWindow();
            }
        });
        // We must call this to set the current marker and infoWindow references
        // to the MapWrapperLayout
        mapWrapperLayout.setMarkerWithInfoWindow(marker, v);
        return v;
    }

    /**
     * Static nested map fragment that does all its work through the outer static `that` and
     * `mainActivity`, so it only works after the outer onCreateView has run.
     */
    public static class InnerMapFragment extends SupportMapFragment
    implements OnMapReadyCallback {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            // Clearing the fix lets the first fix after the map is created recenter the camera.
            that.location = null;
            getMapAsync(this);

            // The request is built here rather than in the outer class so that it exists before
            // onStart connects the client.
            that.mLocationRequest = LocationRequest.create();
            that.mLocationRequest.setInterval(5000);
            that.mLocationRequest.setFastestInterval(1000);
            that.mLocationRequest.setSmallestDisplacement(10);

            // The client is built but not connected; onStart connects it, or the permission result
            // does after a grant.
            that.mLocationClient = new GoogleApiClient.Builder(mainActivity)
                    .addConnectionCallbacks(that)
                    .addOnConnectionFailedListener(that)
                    .addApi(LocationServices.API)
                    .build();

            return v;
        }

        @Override
        public void onMapReady(final GoogleMap googleMap) {
            that.map = googleMap;
            if(that.map != null) {
                that.map.getUiSettings().setZoomControlsEnabled(false);
                // Zoom is set before any centering, so later newLatLng moves keep level 18.
                that.map.moveCamera(CameraUpdateFactory.zoomTo(18));
                that.focusedMarker = null;
                try {
                    // The map file is a list of categories, each with an "addresses" list of name,
                    // address, comment, lat, lng, mapLegendID and addressID.
                    ArrayList<HashMap<String, Object>> mapList = (ArrayList<HashMap<String, Object>>) new PlistParser().parse(new FileInputStream(mainActivity.getFilesDir() + "/" + that.fileNames.get("data:map")));
                    for (int i = 0; i < mapList.size(); i++) {
                        ArrayList<HashMap<String, String>> addressList = (ArrayList<HashMap<String, String>>) mapList.get(i).get("addresses");
                        for (int j = 0; j < addressList.size(); j++) {
                            HashMap<String, String> addressParams = addressList.get(j);
                            LatLng latLng = new LatLng(Float.parseFloat(addressParams.get("lat")), Float.parseFloat(addressParams.get("lng")));
                            // The mask test keeps IDs that contain every bit of legends; with
                            // legends 5, ID 7 passes (7 & 5 = 5) and ID 4 fails (4 & 5 = 4), and
                            // legends 0 lets every ID pass.
                            if ((Integer.valueOf(addressParams.get("mapLegendID")) & legends) == legends) {
                                Marker marker = that.map.addMarker(new MarkerOptions()
                                                .position(latLng)
                                                .anchor(0.5f, 0.5f)
                                                .infoWindowAnchor(0.5f, 0.5f)
                                                .title(addressParams.get("name"))
                                                .snippet("直線距離\t?\t" + addressParams.get("address") + "\t" + addressParams.get("comment") + "\t " )
                                                .icon(BitmapDescriptorFactory.fromBitmap(that.mapLegendImages.get(addressParams.get("mapLegendID")) != null ? (Bitmap)that.mapLegendImages.get(addressParams.get("mapLegendID")) : (Bitmap)that.mapLegendImages.get("0")))
                                );
                                // The address matching both argument IDs becomes focused; if
                                // several match, the last one wins.
                                if (Integer.valueOf((String) mapList.get(i).get("categoryID")) == that.categoryID && Integer.valueOf(addressList.get(j).get("addressID")) == that.addressID) {
                                    that.focusedMarker = marker;
                                }
                            }
                        }
                    }

                    // Refuge points are all drawn with no mask test, and their icon lookup has no
                    // fallback to the "0" image.
                    ArrayList<HashMap<String,String>> pointList = (ArrayList<HashMap<String,String>>)new PlistParser().parse(new FileInputStream(mainActivity.getFilesDir()+"/"+that.fileNames.get("data:refuge")));
                    for(int i=0;i<pointList.size();i++){
                        HashMap<String,String> pointParams = pointList.get(i);
                        LatLng latLng = new LatLng(Float.parseFloat(pointParams.get("lat")),Float.parseFloat(pointParams.get("lng")));
                        String mapLegendKey = pointParams.get("mapLegendID");
                        // Untitled points get no title or snippet, so onMarkerClick and
                        // getInfoContents treat them as plain icons.
                        if(pointParams.get("name") == null || pointParams.get("name").equals("")) {
                            that.map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .anchor(0.5f,0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap((Bitmap) that.mapLegendImages.get(mapLegendKey))));
                        } else {
                            that.map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .anchor(0.5f,0.5f)
                                    .infoWindowAnchor(0.5f,0.5f)
                                    .title(pointParams.get("name"))
                                    .snippet("直線距離\t?\t" + pointParams.get("address") + "\t" + pointParams.get("comment") + "\t " )
                                    .icon(BitmapDescriptorFactory.fromBitmap((Bitmap)that.mapLegendImages.get(mapLegendKey))));
                        }
                    }
                } catch (FileNotFoundException | NullPointerException e) {
                }

                // Tapping the window body closes it; the buttons inside are handled by their own
                // touch listeners.
                that.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        marker.hideInfoWindow();
                    }
                });
                that.map.setInfoWindowAdapter(that);

                // A focused address is centered with its window open; otherwise the camera starts
                // at a fixed coordinate.
                if (that.focusedMarker != null) {
                    that.map.moveCamera(CameraUpdateFactory.newLatLng(that.focusedMarker.getPosition()));
                    that.focusedMarker.showInfoWindow();
                } else {
                    that.map.moveCamera(CameraUpdateFactory.newLatLng(
                            new LatLng(34.6660997, 133.9175773)
                    ));
                }
                that.map.setOnMarkerClickListener(that);
                // Covers a connection that completed before the map was ready, when onConnected
                // returned early at its map check.
                if (that.mLocationClient.isConnected()) {
                    that.onConnected(null);
                }
            } else {
                // Shown when the callback supplies a null map, which leaves no markers or
                // listeners registered.
                that.noMapLabel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStart(){
            super.onStart();
            if(that.mLocationClient != null) {
                // Permissions are requested on the outer fragment with code 1, so the answer
                // reaches its onRequestPermissionsResult, which connects the client.
                if (Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED)) {
                    // パーミッションがない場合の処理
                    that.requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    that.mLocationClient.connect();
                }
            }
        }

        @Override
        public void onStop() {
            // Updates are removed only while connected, since removeLocationUpdates needs a
            // connected client; disconnecting here pairs with the connect in onStart.
            if(that.mLocationClient != null){
                if(that.mLocationClient.isConnected()){
                    LocationServices.FusedLocationApi.removeLocationUpdates(that.mLocationClient, that);
                }
                that.mLocationClient.disconnect();
            }
            super.onStop();
        }

    }

}
