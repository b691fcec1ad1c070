/*
 * Lists the map categories that have at least one address whose legend bits include every bit of
 * the "legends" argument, with sizes scaled from a 320-wide layout to the width of the activity's
 * main container. onCreateView reads the menu plist for the title and the map plist for the
 * categories. It then wires three exits: a header control that pushes Map0DetailFragment, each
 * enabled category row that pushes Map0AddressFragment with that category's addresses, and a back
 * button that removes this fragment through MainActivity. All three check and set the shared
 * locked flag, which setLock clears 500 ms later, so a second tap in that window is ignored.
 */
package jp.selmetia.app.Selmetia0037.Garbage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.selmetia.app.Selmetia0037.MainActivity;
import jp.selmetia.app.Selmetia0037.R;
import jp.selmetia.app.Selmetia0037.Util.PlistParser;

public class Map2ListFragment extends Fragment implements View.OnTouchListener{

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so every use in
     * onCreateView sees it.
     */
    private MainActivity mainActivity;
    /**
     * True for 500 ms after a tap handled here; each click handler returns at once while it is
     * set.
     */
    private boolean locked = false;
    private int width, height;
    /**
     * Ratio of container width to the 320-unit design width; e.g. a 1080 px container gives 3.375,
     * so a 44 px toolbar height becomes (int)148.5 = 148.
     */
    private float factor;
    private HashMap<String, String> fileNames;
    private String viewCode;
    /**
     * Bitmask from the arguments; a category is listed only if one of its addresses has all of
     * these bits set.
     */
    private int legends;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_map2_list, container, false);
        width = mainActivity.mainContainer.getWidth();
        height = mainActivity.mainContainer.getHeight();
        // The container must already be laid out, since a zero width gives factor 0 and shrinks
        // every scaled size to 0.
        factor = (float)width / 320;
        
        legends = getArguments().getInt("legends");
        
        TextView titleLabel = rootView.findViewById(R.id.title_label);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleLabel.getTextSize() * factor);
        
        FrameLayout toolbarView = rootView.findViewById(R.id.toolbar);
        // Keeps the layout's width and scales only the height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(toolbarView.getLayoutParams().width,
                                                                               (int)(toolbarView.getLayoutParams().height * factor));
        toolbarView.setLayoutParams(layoutParams);
        
        LinearLayout toMapDetailView = rootView.findViewById(R.id.to_map_detail_view);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(toMapDetailView.getLayoutParams().width,
                                                                             (int)(toMapDetailView.getLayoutParams().height * factor));
        toMapDetailView.setLayoutParams(viewParams);
        
        TextView mapLabel = rootView.findViewById(R.id.map_label);
        mapLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mapLabel.getTextSize() * factor);
        
        TextView addressLabel = rootView.findViewById(R.id.address_label);
        addressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, addressLabel.getTextSize() * factor);
        
        TextView noDataLabel = rootView.findViewById(R.id.no_data_label);
        noDataLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, noDataLabel.getTextSize() * factor);
        
        FrameLayout noDataView = rootView.findViewById(R.id.no_data_view);
        
        LinearLayout toMapDetailControl = rootView.findViewById(R.id.to_map_detail_control);
        toMapDetailControl.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(locked) return;
                setLock();
                
                // The detail screen gets -1 for both categoryID and addressID, along with the same
                // legends and viewCode this list was built with.
                Fragment detailFragment = new Map0DetailFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("categoryID", -1);
                bundle.putInt("addressID", -1);
                bundle.putInt("legends", legends);
                bundle.putString("viewCode", viewCode);
                detailFragment.setArguments(bundle);
                mainActivity.addModal(detailFragment);
            }
        });
        
        ImageView mapImageView = rootView.findViewById(R.id.map_image_view);
        Bitmap mapImage = mainActivity.decodeFile("image:map");
        mapImageView.setImageBitmap(mapImage);
        
        final Button backButton = rootView.findViewById(R.id.back_button);
        // The right arrow is turned 180 degrees to point left, then SRC_IN fills its opaque pixels
        // with tintColor while keeping its shape; it is drawn at a third of the scaled size, e.g.
        // a 60 px arrow with factor 3 stays 60 px.
        Bitmap arrowOrg = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.right_arrow);
        Matrix flip = new Matrix();
        flip.postRotate(180);
        Bitmap arrow = Bitmap.createBitmap(arrowOrg, 0, 0, arrowOrg.getWidth(), arrowOrg.getHeight(), flip, true);
        Canvas canvas = new Canvas(arrow);
        canvas.drawColor(mainActivity.tintColor, PorterDuff.Mode.SRC_IN);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mainActivity.getResources(), arrow);
        bitmapDrawable.setBounds(0, 0, (int)(arrow.getWidth() * factor / 3), (int)(arrow.getHeight() * factor / 3));
        backButton.setCompoundDrawables(bitmapDrawable, null, null, null);
        // Button width and side padding are scaled, while its height fills the toolbar.
        FrameLayout.LayoutParams backButtonParams = new FrameLayout.LayoutParams((int)(backButton.getLayoutParams().width * factor),
                                                                                 FrameLayout.LayoutParams.MATCH_PARENT);
        backButton.setLayoutParams(backButtonParams);
        backButton.setPadding((int)(backButton.getPaddingLeft() * factor), 0, (int)(backButton.getPaddingRight() * factor), 0);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backButton.getTextSize() * factor);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(locked) return;
                setLock();
                
                mainActivity.removeModal(Map2ListFragment.this);
            }
        });
        
        fileNames = mainActivity.fileNames;
        
        try{
            viewCode = getArguments().getString("viewCode");

            PlistParser menuParser = new PlistParser();
            // The plist must be a list of dictionaries; the loop does not stop at a match, so the
            // last entry whose code equals viewCode sets the title, and an entry without "code"
            // throws a NullPointerException that ends the whole try block.
            ArrayList<HashMap <String, String>> menuList = (ArrayList<HashMap <String, String>>)menuParser.parse(new FileInputStream(mainActivity.getFilesDir() + "/" + fileNames.get("data:menu")));
            for(int index = 0; index < menuList.size(); index++){
                if(menuList.get(index).get("code").equals(viewCode)){
                    titleLabel.setText(menuList.get(index).get("name"));
                }
            }
            
            PlistParser mapParser = new PlistParser();
            ArrayList<HashMap <String, Object>> mapList = (ArrayList<HashMap <String, Object>>)mapParser.parse(new FileInputStream(mainActivity.getFilesDir() + "/" + fileNames.get("data:map")));
            final ArrayList<Object> categoryArray = new ArrayList<Object>();

            // Keep the categories that have at least one address with all the requested legends
            for(int index = 0; index < mapList.size(); index++){
                ArrayList<HashMap <String, String>> addresses = (ArrayList<HashMap <String, String>>)mapList.get(index).get("addresses");
                for(int addressIndex = 0; addressIndex < addresses.size(); addressIndex++){
                    // mapLegendID is parsed as a decimal integer and ANDed with legends; e.g.
                    // legends 5 keeps mapLegendID 7 (7 & 5 = 5) but not 4 (4 & 5 = 4). With
                    // legends 0 every address passes, so every category with any address is
                    // listed.
                    if((Integer.valueOf(addresses.get(addressIndex).get("mapLegendID")) & legends) == legends){
                        categoryArray.add(mapList.get(index));
                        // The no-data view is hidden only once some category matches; with no
                        // match it keeps its layout visibility.
                        noDataView.setVisibility(View.INVISIBLE);
                        // Stops at the first matching address so a category is added at most once.
                        break;
                    }
                }
            }

            final ListView categoryListView = rootView.findViewById(R.id.category_list_view);
            // Resource id 0 is never inflated because getView builds each row itself.
            ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(mainActivity, 0, categoryArray){
                @Override
                public View getView(int position, View convertView, ViewGroup parent){
                    HashMap<String, String> dictionary = (HashMap<String, String>)getItem(position);
                    // New rows are scaled once at inflation; recycled rows already carry the
                    // scaled text size and the 320 by 32 design size, and scaling them again would
                    // multiply by factor twice.
                    if(convertView == null){
                        convertView = mainActivity.getLayoutInflater().inflate(R.layout.category_cell, null);
                        TextView textLabel = convertView.findViewById(R.id.text_label);
                        textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLabel.getTextSize() * factor);
                        convertView.setLayoutParams(new AbsListView.LayoutParams((int)(320 * factor), (int)(32 * factor)));
                    }

                    TextView textLabel = convertView.findViewById(R.id.text_label);
                    textLabel.setText(dictionary.get("category"));
                    textLabel.setEllipsize(TextUtils.TruncateAt.END);
                    return convertView;
                }

                @Override
                public boolean isEnabled(int position){
                    // Rows whose dictionary has any "isCategory" value are shown but cannot be
                    // tapped.
                    return((HashMap<String, String>)getItem(position)).get("isCategory") == null;
                }
            };
            categoryListView.setAdapter(adapter);
            categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    if(locked) return;
                    // Taps are also ignored while the activity's own locked flag is set.
                    if(mainActivity.locked) return;
                    setLock();

                    ListView listView = (ListView)parent;
                    HashMap<String, Object> dictionary = (HashMap<String, Object>)listView.getItemAtPosition(position);
                    Fragment addressFragment = new Map0AddressFragment();
                    Bundle bundle = new Bundle();
                    // categoryID is stored as a string in the plist and parsed here when the row
                    // is tapped; a non-numeric value throws NumberFormatException at that point.
                    bundle.putInt("categoryID", Integer.valueOf((String)((HashMap<String, Object>)categoryArray.get(position)).get("categoryID")));
                    bundle.putInt("legends", legends);
                    // Passes the category's full address list together with legends.
                    bundle.putSerializable("addresses", (ArrayList<HashMap<String, String>>)dictionary.get("addresses"));
                    bundle.putBoolean("pushed", true);
                    bundle.putString("viewCode", viewCode);
                    addressFragment.setArguments(bundle);
                    mainActivity.addModal(addressFragment);
                }
            });
        }
        catch(FileNotFoundException | NullPointerException exception){
        }
        
        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim){
        // On open the entering screen slides in from the right and the covered one slides out to
        // the left; close plays the reverse, and other transits fall back to the default.
        if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN){
            if(enter){
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
            }
            return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
        }
        else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE){
            if(enter){
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
            }
            return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Clears the lock 500 ms later on the thread that calls it, here the main thread; calling
     * again before then posts another clear without cancelling the first.
     */
    private void setLock(){
        locked = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            locked = false;
                        }
                    }, 500);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mainActivity = (MainActivity)activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event){
        // Darkens the image with a translucent black filter while pressed and restores the tint on
        // release; returning false leaves the event unconsumed so the view's own click handling
        // still runs.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            ((ImageView)view).setColorFilter(Color.argb(100, 0, 0, 0));
        }
        else if(event.getAction() == MotionEvent.ACTION_UP){
            ((ImageView)view).setColorFilter(mainActivity.tintColor, PorterDuff.Mode.SRC_IN);
        }
        return false;
    }
}
