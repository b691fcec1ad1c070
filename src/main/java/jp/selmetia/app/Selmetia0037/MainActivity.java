/*
 * Sets up the app's data and screen stack. On creation it copies every asset under data, image and
 * icon into the files folder, records each copy under a "folder:name" key, parses data:menu as a
 * property list, and takes the first entry's code as the start view. Once mainContainer is laid
 * out, it shows Map0ListFragment. Fragments then call back into it: addModal and removeModal stack
 * screens in mainContainer, showMenu switches views or opens a type, and pushMainFragment resets
 * to a view with a detail on top. locked is true from each main-screen swap until
 * onFragmentChanged.
 */
package jp.selmetia.app.Selmetia0037;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.selmetia.app.Selmetia0037.Garbage.Map0DetailFragment;
import jp.selmetia.app.Selmetia0037.Garbage.Map0ListFragment;
import jp.selmetia.app.Selmetia0037.Garbage.TypeDetailFragment;
import jp.selmetia.app.Selmetia0037.Util.PlistParser;

/**
 * Holds the main fragment and the modals above it in mainContainer, and the app's data copied from
 * the assets into the files folder.
 */
public class MainActivity extends FragmentActivity {
    /**
     * The only content view; every fragment is added to it through its generated id, so the last
     * one added is drawn on top.
     */
    public FrameLayout mainContainer;
    /**
     * "folder:name" without extension, e.g. "data:menu", to the path under getFilesDir().
     */
    public HashMap<String, String> fileNames = new HashMap<>();
    /**
     * Code of the current main view: the first menu entry's code after start, then the code each
     * showMainFragment call is given.
     */
    public String viewCode;
    /**
     * Read once here, so fragments can take the tint without going back to the resources.
     */
    public int tintColor;
    /**
     * Set true by showMainFragment and set back to false by onFragmentChanged.
     */
    public boolean locked = false;
    /**
     * Top-level array of data:menu; the code reads "name", "code" and, for some entries, "types"
     * from each dict.
     */
    private ArrayList<HashMap<String, Object>> menuArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments read mainContainer's size, so none is restored before it is laid out.
        super.onCreate(null);
        tintColor = getResources().getColor(R.color.tint);
        mainContainer = new FrameLayout(this);
        mainContainer.setId(View.generateViewId());
        setContentView(mainContainer);

        // An IOException stops the copying or the parse and is dropped; files copied before it
        // stay, and menuArray and viewCode keep whatever they had.
        try {
            for (String folder : new String[]{"data", "image", "icon"}) {
                // Creates the folder so FileOutputStream can make its files; a folder that already
                // exists is left as it is.
                new File(getFilesDir(), folder).mkdirs();
                for (String name : getAssets().list(folder)) {
                    String path = folder + "/" + name;
                    InputStream in = getAssets().open(path);
                    // FileOutputStream truncates an existing copy, so each launch writes the
                    // current asset over the old file.
                    OutputStream out = new FileOutputStream(new File(getFilesDir(), path));
                    byte[] buffer = new byte[8192];
                    // read gives -1 at the end of the stream, which ends the loop; with a
                    // non-empty buffer it never gives 0 before then.
                    for (int length; (length = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, length);
                    }
                    in.close();
                    out.close();
                    // The extension is dropped: "data/menu.plist" becomes the key "data:menu".
                    // Every asset name must contain a dot, because lastIndexOf gives -1 otherwise
                    // and substring(0, -1) throws. Two names differing only in extension share one
                    // key, and the later one listed wins.
                    fileNames.put(folder + ":" + name.substring(0, name.lastIndexOf('.')), path);
                }
            }
            // The stored path is relative, so it is joined to getFilesDir(). The cast needs the
            // plist root to be an array of dicts.
            menuArray = (ArrayList<HashMap<String, Object>>)new PlistParser().parse(new FileInputStream(getFilesDir() + "/" + fileNames.get("data:menu")));
            // The first menu entry is the start view.
            viewCode = (String)menuArray.get(0).get("code");
        } catch (IOException ignored) {
        }

        // Runs once mainContainer has been laid out.
        mainContainer.post(new Runnable() {
            @Override
            public void run() {
                showMainFragment(viewCode);
            }
        });
    }

    /**
     * Returns null for a key fileNames does not hold; otherwise returns what BitmapFactory
     * returns, which is null when the file cannot be decoded.
     */
    public Bitmap decodeFile(String key) {
        String path = fileNames.get(key);
        return path == null ? null : BitmapFactory.decodeFile(getFilesDir() + "/" + path);
    }

    /**
     * Replaces the main fragment and every modal with a new Map0ListFragment of the view code;
     * locked stays set until that fragment calls onFragmentChanged.
     */
    private void showMainFragment(String code) {
        viewCode = code;
        locked = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The removals share one transaction with the add, so the new list screen replaces the
        // main screen and every modal in a single step.
        for (Fragment fragment : fragmentManager.getFragments()) {
            transaction.remove(fragment);
        }
        // commit only queues the transaction; it runs later on the main thread, in the order
        // transactions were committed.
        transaction.add(mainContainer.getId(), new Map0ListFragment()).commit();
    }

    public void onFragmentChanged() {
        locked = false;
    }

    /**
     * Nothing is removed, so the new fragment covers the one below it, and removeModal uncovers it
     * again.
     */
    public void addModal(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(mainContainer.getId(), fragment)
                .commit();
    }

    /**
     * The fragment beneath the removed one shows again, with the close transition.
     */
    public void removeModal(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .remove(fragment)
                .commit();
    }

    /**
     * Lists the views of data:menu. A view holding types lists them next, and a chosen type opens
     * TypeDetailFragment over the main screen; any other view becomes the main screen.
     */
    public void showMenu() {
        showList(menuArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is an index into menuArray, because showList builds its names in the
                // list's own order.
                final HashMap<String, Object> item = menuArray.get(which);
                final ArrayList<HashMap<String, Object>> types = (ArrayList<HashMap<String, Object>>)item.get("types");
                // An entry without "types" is a view of its own and replaces the main screen.
                if (types == null) {
                    showMainFragment((String)item.get("code"));
                    return;
                }
                showList(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        Fragment fragment = new TypeDetailFragment();
                        Bundle args = new Bundle();
                        // The code passed is the parent entry's code, not one from the chosen
                        // type.
                        args.putString("viewCode", (String)item.get("code"));
                        // The type's dict goes in whole; HashMap is Serializable.
                        args.putSerializable("typeItem", types.get(index));
                        fragment.setArguments(args);
                        addModal(fragment);
                    }
                });
            }
        });
    }

    /**
     * Each item's "name" is cast to String; an item without one gives a null entry in the dialog.
     */
    private void showList(ArrayList<HashMap<String, Object>> items, DialogInterface.OnClickListener listener) {
        String[] names = new String[items.size()];
        for (int ctr = 0; ctr < names.length; ctr++) {
            names[ctr] = (String)items.get(ctr).get("name");
        }
        // An item dialog dismisses itself when an item is chosen, then calls the listener with the
        // item's position.
        new AlertDialog.Builder(this).setItems(names, listener).show();
    }

    /**
     * Shows the map view code with the detail of the address categoryID/addressID on top.
     */
    public void pushMainFragment(String code, int categoryID, int addressID) {
        // Both commits are queued in order, so the removal of the old fragments runs before this
        // detail is added, and the detail ends up above the new list screen.
        showMainFragment(code);
        Fragment fragment = new Map0DetailFragment();
        Bundle args = new Bundle();
        args.putInt("categoryID", categoryID);
        args.putInt("addressID", addressID);
        args.putInt("legends", 0);
        args.putString("viewCode", code);
        args.putBoolean("pushed", true);
        fragment.setArguments(args);
        addModal(fragment);
    }

    /**
     * Tells the Map0DetailFragment on top whether Google Play services can show its map.
     */
    public void checkGooglePlayAvailability() {
        // findFragmentById returns the most recently added fragment in mainContainer, so the top
        // screen must be a Map0DetailFragment, or the cast throws. Only SUCCESS counts as
        // available; any other result, such as an update being required, passes false.
        int answer = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        ((Map0DetailFragment)getSupportFragmentManager().findFragmentById(mainContainer.getId())).initialize(answer == ConnectionResult.SUCCESS);
    }
}
