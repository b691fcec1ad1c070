/*
 * Shows the addresses whose map legend ID contains every bit of the selected legend mask, and
 * opens a detail screen for the tapped one. The host MainActivity, cast in onAttach, supplies the
 * container size, tint color, file-name map and modal add/remove, so it must be attached before
 * onCreateView runs. The caller's arguments give categoryID, legends, viewCode and a serialized
 * list of address maps. The title comes from the menu plist entry whose code matches viewCode.
 * Sizes scale by container width over 320, and a 500 ms lock damps repeated taps on the list.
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
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.selmetia.app.Selmetia0037.MainActivity;
import jp.selmetia.app.Selmetia0037.R;
import jp.selmetia.app.Selmetia0037.Util.PlistParser;

public class Map0AddressFragment extends Fragment implements View.OnTouchListener {
    private MainActivity mainActivity;
    private HashMap<String, String> fileNames;
    private int width, height;
    /**
     * Container width divided by 320, the scale for sizes and text; for example, a 1080 px
     * container gives 3.375.
     */
    private float factor;
    /**
     * Set for 500 ms by setLock so a second tap in that window does nothing.
     */
    private boolean locked = false;
    /**
     * Legend bit mask from the arguments; it filters the list and is forwarded to the detail
     * screen.
     */
    private int legends;
    private String viewCode;
    private int categoryID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map0_address, container, false);

        // The container has to be measured already; a width of 0 makes factor 0 and collapses
        // every scaled size.
        width = mainActivity.mainContainer.getWidth();
        height = mainActivity.mainContainer.getHeight();
        factor = width / 320.0f;

        categoryID = getArguments().getInt("categoryID");
        legends = getArguments().getInt("legends");

        // Toolbar.
        FrameLayout toolbar = view.findViewById(R.id.toolbar);
        // Only the height is scaled; the width from the layout is kept.
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(toolbar.getLayoutParams().width, (int)(toolbar.getLayoutParams().height * factor)));

        // Title.
        TextView title_label = view.findViewById(R.id.title_label);
        title_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_label.getTextSize() * factor);

        // Backボタン.
        Button back_button = view.findViewById(R.id.back_button);
        // The right-pointing arrow is rotated 180 degrees so the back button shows a left arrow.
        Bitmap arrowOrg = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.right_arrow);
        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        Bitmap arrow = Bitmap.createBitmap(arrowOrg, 0, 0, arrowOrg.getWidth(), arrowOrg.getHeight(), matrix, true);
        Canvas canvas = new Canvas(arrow);
        // SRC_IN keeps the arrow's alpha shape and replaces its colour with the tint.
        canvas.drawColor(mainActivity.tintColor, PorterDuff.Mode.SRC_IN);
        Drawable drawable = new BitmapDrawable(mainActivity.getResources(), arrow);
        // The icon is drawn at a third of factor times its pixel size; for example, a 90 px arrow
        // with factor 2 becomes 60 px.
        drawable.setBounds(0, 0, (int) (arrow.getWidth() * factor / 3.0f), (int) (arrow.getHeight() * factor / 3.0f));
        // setCompoundDrawables draws with the bounds set just above, so those bounds fix the icon
        // size.
        back_button.setCompoundDrawables(drawable, null, null, null);
        back_button.setLayoutParams(new FrameLayout.LayoutParams((int)(back_button.getLayoutParams().width * factor), FrameLayout.LayoutParams.MATCH_PARENT));
        back_button.setPadding((int)(back_button.getPaddingLeft() * factor), 0, (int)(back_button.getPaddingRight() * factor), 0);
        back_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, back_button.getTextSize() * factor);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host pops this screen off its modal stack.
                mainActivity.removeModal(Map0AddressFragment.this);
            }
        });

        // ここでフィールドにファイル名保存しておく.
        fileNames = mainActivity.fileNames;

        // Used both to pick the title and to pass on to the detail screen.
        viewCode = getArguments().getString("viewCode");

        // If the menu file is missing or any lookup yields null, the rest of this block is skipped
        // and the partly set-up view is still returned.
        try {
            // viewCodeに一致するメニュー項目の名前をタイトルに設定.
            ArrayList<HashMap<String, String>> menuArray = (ArrayList<HashMap<String, String>>)new PlistParser().parse(new FileInputStream(mainActivity.getFilesDir() + "/" + fileNames.get("data:menu")));
            // The loop does not stop at a match, so if several entries match, the last one sets
            // the title.
            for (int ctr = 0; ctr < menuArray.size(); ctr++) {
                HashMap<String, String> item = menuArray.get(ctr);
                if (item.get("code").equals(viewCode)) {
                    title_label.setText(item.get("name"));
                }
            }

            // The argument is cast unchecked to a list of string maps.
            @SuppressWarnings(value={"unchecked"})
            ArrayList<HashMap<String, String>> allAddressArray = (ArrayList<HashMap<String, String>>)getArguments().getSerializable("addresses");
            // 選択した凡例を含むものだけ抽出する.
            final ArrayList<Object> addressArray = new ArrayList<>();
            for (int ctr = 0; ctr < allAddressArray.size(); ctr++) {
                // An address is kept only if it has all selected bits; for example, legends 5
                // keeps ID 7 (7&5=5) but drops ID 4 (4&5=4).
                if ((Integer.valueOf(allAddressArray.get(ctr).get("mapLegendID")) & legends) == legends) {
                    addressArray.add(allAddressArray.get(ctr));
                }
            }

            // リストビュー.
            ListView addressListView = view.findViewById(R.id.address_list_view);
            // The resource id is 0 because getView inflates its own row layout.
            addressListView.setAdapter(new ArrayAdapter<Object>(mainActivity, 0, addressArray) {
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    HashMap<String, String> item = (HashMap<String, String>)getItem(position);
                    // Scaling runs only on a fresh inflate; recycled rows are already scaled, and
                    // scaling them again would compound the factor.
                    if (convertView == null) {
                        convertView = mainActivity.getLayoutInflater().inflate(R.layout.address_cell, null);
                        TextView name_label = convertView.findViewById(R.id.name_label);
                        name_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, name_label.getTextSize() * factor);
                        name_label.setPadding(0, (int)(name_label.getPaddingTop() * factor), 0, 0);
                        TextView address_label = convertView.findViewById(R.id.address_label);
                        address_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, address_label.getTextSize() * factor);
                        address_label.setPadding(0, 0, 0, (int)(address_label.getPaddingBottom() * factor));
                        // A row width of factor times 320 matches the container width.
                        convertView.setLayoutParams(new AbsListView.LayoutParams((int)(factor * 320.0f), AbsListView.LayoutParams.WRAP_CONTENT));
                    }
                    // The text is rebound on every call because a recycled row still holds the
                    // previous item's text.
                    TextView name_label = convertView.findViewById(R.id.name_label);
                    name_label.setText(item.get("name"));
                    name_label.setEllipsize(TextUtils.TruncateAt.END);
                    TextView address_label = convertView.findViewById(R.id.address_label);
                    address_label.setText(item.get("address"));
                    address_label.setEllipsize(TextUtils.TruncateAt.END);
                    return convertView;
                }
            });
            addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Both this screen's lock and the activity-wide lock must be clear before a
                    // detail screen is pushed.
                    if (locked) {
                        return;
                    }
                    if (mainActivity.locked) {
                        return;
                    }
                    setLock();
                    Fragment fragment = new Map0DetailFragment();
                    Bundle args = new Bundle();
                    args.putInt("categoryID", categoryID);
                    // position indexes addressArray, the same list the adapter shows; the ID is
                    // stored as a string, and a non-numeric value throws NumberFormatException at
                    // tap time.
                    args.putInt("addressID", Integer.valueOf((String)((HashMap)addressArray.get(position)).get("addressID")));
                    args.putInt("legends", legends);
                    args.putBoolean("pushed", true);
                    args.putString("viewCode", viewCode);
                    fragment.setArguments(args);
                    mainActivity.addModal(fragment);
                }
            });
        } catch (FileNotFoundException ignored) {
        } catch (NullPointerException ignored) {
        }

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // On open, the new screen slides in from the right and the old one out to the left; on
        // close, the directions reverse; any other transit uses the default.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
            }
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * The handler is created on the UI thread, which runs onCreateView and click callbacks, so the
     * reset also runs there after 500 ms.
     */
    private void setLock() {
        locked = true;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                locked = false;
            }
        }, 500);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Every other method reads mainActivity, so the host must be a MainActivity.
        mainActivity = (MainActivity)activity;
    }

    /**
     * On press, the image is darkened with a translucent black filter; on release, it is tinted
     * again; returning false lets click handling continue.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ((ImageView)view).setColorFilter(Color.argb(100,0,0,0));
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            ((ImageView)view).setColorFilter(mainActivity.tintColor, PorterDuff.Mode.SRC_IN);
        }
        return false;
    }
}
