/*
 * Lets the user pick one or more map legends, then opens Map2ListFragment filtered by them. The
 * selection is the int mask legends, which starts at 0 each time the view is created. Each row tap
 * adds or subtracts that row's mapLegendID, redraws the rows so their check marks follow the mask,
 * and enables the MAP2 button only while the mask is nonzero. Legend rows come from the map_legend
 * plist, and the title from the menu entry matching the activity's viewCode, both found through
 * the activity's file-name map. Sizes scale by container width over 320, and a 500 ms lock damps
 * repeated button taps.
 */
package jp.selmetia.app.Selmetia0037.Garbage;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

public class Map0ListFragment extends Fragment implements View.OnTouchListener {
    private MainActivity mainActivity;
    private HashMap<String, String> fileNames;
    private int legends;
    private boolean locked = false;
    /**
     * Kept in a field so the row-click listener can ask the list to redraw after the mask changes.
     */
    private ArrayAdapter<Object> adapter = null;
    /**
     * Parsed legend entries; the adapter and the click listener both index this list by position.
     */
    private ArrayList<Object> mapLegendArray;
    /**
     * Static, so it is shared by every instance and overwritten on each onCreateView; the MAP2
     * click reads it at tap time.
     */
    private static String viewCode;
    private int width, height;
    private float factor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map0_list, container, false);

        width = mainActivity.mainContainer.getWidth();
        height = mainActivity.mainContainer.getHeight();
        factor = width / 320.0f;

        // タイトル.
        TextView title_label = view.findViewById(R.id.title_label);
        title_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_label.getTextSize() * factor);

        // Toolbar.
        FrameLayout toolbar = view.findViewById(R.id.toolbar);
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(toolbar.getLayoutParams().width, (int)(toolbar.getLayoutParams().height * factor)));

        // To MAP2ボタン.
        final Button map2Button = view.findViewById(R.id.to_map2_button);
        map2Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, map2Button.getTextSize() * factor);
        map2Button.setPadding((int)(map2Button.getPaddingLeft() * factor), 0, (int)(map2Button.getPaddingLeft() * factor), 0);
        map2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 500 ms of the last accepted one are ignored.
                if (locked) {
                    return;
                }
                setLock();
                Fragment fragment = new Map2ListFragment();
                Bundle args = new Bundle();
                // Passes the current mask; the button stays disabled while the mask is 0.
                args.putInt("legends", legends);
                args.putBoolean("pushed", true);
                args.putString("viewCode", viewCode);
                fragment.setArguments(args);
                mainActivity.addModal(fragment);
            }
        });

        // メニューボタン.
        ImageButton menu_button = view.findViewById(R.id.menu_button);
        menu_button.setColorFilter(mainActivity.tintColor, PorterDuff.Mode.SRC_IN);
        menu_button.setLayoutParams(new FrameLayout.LayoutParams((int)(menu_button.getLayoutParams().width * factor), FrameLayout.LayoutParams.MATCH_PARENT));
        menu_button.setPadding((int) (menu_button.getPaddingLeft() * factor), 0, (int) (menu_button.getPaddingRight() * factor), 0);
        // This fragment's onTouch gives the menu icon its pressed look.
        menu_button.setOnTouchListener(this);
        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locked) {
                    return;
                }
                setLock();
                // The lock is set before the menu opens, so a quick second tap cannot open it
                // again.
                mainActivity.showMenu();
            }
        });

        // ここでフィールドにファイル名保存しておく.
        fileNames = mainActivity.fileNames;

        try {
            // viewCode取得.
			viewCode = mainActivity.viewCode;

            // viewCodeに一致するメニュー項目の名前をタイトルに設定.
            ArrayList<HashMap<String, String>> menuArray = (ArrayList<HashMap<String, String>>)new PlistParser().parse(new FileInputStream(mainActivity.getFilesDir() + "/" + fileNames.get("data:menu")));
            // The whole menu is scanned; if several entries share the code, the last one sets the
            // title.
            for (int ctr = 0; ctr < menuArray.size(); ctr++) {
                HashMap<String, String> item = menuArray.get(ctr);
                if (item.get("code").equals(viewCode)) {
                    title_label.setText(item.get("name"));
                }
            }

            // Legend rows are read fresh from the stored plist on each view creation.
            mapLegendArray = (ArrayList<Object>)new PlistParser().parse(new FileInputStream(mainActivity.getFilesDir() + "/" + fileNames.get("data:map_legend")));

            // リストビュー.
            // 初期状態では選択なし.
            legends = 0;
            // Nothing is selected at first, so the MAP2 button starts gray and disabled.
            map2Button.setTextColor(getResources().getColor(R.color.gray));
            map2Button.setEnabled(false);
            ListView legendSelectListView = view.findViewById(R.id.legend_select_list_view);
            // The multiple choice mode has no effect on what each row shows; getView takes each
            // row's checked state from the legends mask.
            legendSelectListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            legendSelectListView.setAdapter(adapter = new ArrayAdapter<Object>(mainActivity, 0, mapLegendArray) {
                @Override
                public boolean isEnabled(int position) {
                    return true;
                }
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    // Size and text are scaled only when a row is first inflated, so recycled rows
                    // are not scaled twice.
                    if (convertView == null) {
                        convertView = mainActivity.getLayoutInflater().inflate(R.layout.legend_select_cell, null);
                        // For example, with factor 2 each row is 88 px tall and spans the
                        // container width.
                        convertView.setLayoutParams(new AbsListView.LayoutParams(width, (int)(factor * 44.0f)));
                        TextView type_label = convertView.findViewById(R.id.type_label);
                        type_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, type_label.getTextSize() * factor);
                    }
                    HashMap<String, String> item = (HashMap<String, String>)getItem(position);
                    CheckedTextView type_label = convertView.findViewById(R.id.type_label);
                    type_label.setText(item.get("name"));
                    // A row counts as checked when its ID shares any bit with the mask; for
                    // example, ID 4 with legends 6 gives 4&6=4, so it is checked.
                    type_label.setChecked((Integer.valueOf(item.get("mapLegendID")) & legends) != 0);
                    if (type_label.isChecked()) {
                        convertView.setBackgroundResource(R.drawable.selected);
                    } else {
                        convertView.setBackgroundResource(R.drawable.control2);
                    }
                    return convertView;
                }
            });
            legendSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The tap toggles the row; for example, from legends 0, a tap on ID 2 gives 2,
                    // and a second tap sees 2&2≠0 and subtracts back to 0.
                    HashMap<String, String> item = (HashMap<String, String>) mapLegendArray.get(position);
                    if ((Integer.valueOf(item.get("mapLegendID")) & legends) != 0) {
                        view.setSelected(false);
                        legends -= Integer.valueOf(item.get("mapLegendID"));
                    } else {
                        view.setSelected(true);
                        legends += Integer.valueOf(item.get("mapLegendID"));
                    }
                    // The button's enabled state and text colour both follow whether any legend is
                    // selected.
                    map2Button.setEnabled(legends != 0);
                    if (legends == 0) {
                        map2Button.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        map2Button.setTextColor(getResources().getColor(R.color.tint));
                    }
                    // All visible rows are redrawn so their check marks and backgrounds match the
                    // new mask.
                    adapter.notifyDataSetChanged();
                }
            });

            // The menu icon is set only if every earlier step in this block succeeded.
            menu_button.setImageBitmap(mainActivity.decodeFile("icon:menu@2x"));
        } catch (FileNotFoundException ignored) {
        } catch (NullPointerException ignored) {
        }

        // The host is notified whether or not the data loading above succeeded.
        mainActivity.onFragmentChanged();
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // On open, the new screen slides in from the right and the old one out to the left; on
        // close, the directions reverse.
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
     * One lock covers both toolbar buttons, so a tap on either blocks the other for 500 ms.
     */
    private void setLock() {
        locked = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                locked = false;
            }
        }, 500);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, because onCreateView reads its container, colours and
        // files.
        mainActivity = (MainActivity)activity;
    }

    /**
     * The menu icon is darkened on press and re-tinted on release or cancel; returning false lets
     * the click listener still fire.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ((ImageView)view).setColorFilter(Color.argb(100,0,0,0));
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            ((ImageView)view).setColorFilter(mainActivity.tintColor, PorterDuff.Mode.SRC_IN);
        }
        return false;
    }
}
