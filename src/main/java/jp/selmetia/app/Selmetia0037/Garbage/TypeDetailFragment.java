/*
 * Shows one item passed in the "typeItem" argument: its name, example text and icon, plus a
 * "howto" text rendered as HTML in a WebView, all scaled from a 320-wide design. The howto text is
 * linkified and converted to HTML, and each {text} becomes a link taken in order from the
 * comma-separated "links" value. Link taps in the WebView are intercepted: a path of the form
 * code-number-number pushes a main fragment through MainActivity, and anything else goes to an
 * ACTION_VIEW intent. The title comes from the menu entry matching viewCode, and the back button
 * removes this fragment.
 */
package jp.selmetia.app.Selmetia0037.Garbage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.selmetia.app.Selmetia0037.MainActivity;
import jp.selmetia.app.Selmetia0037.R;
import jp.selmetia.app.Selmetia0037.Util.PlistParser;

public class TypeDetailFragment extends Fragment implements View.OnTouchListener{

    /**
     * Set in onAttach, which runs before onCreateView.
     */
    private MainActivity mainActivity;
    private int width, height;
    private float factor;
    
    private HashMap<String, String> fileNames;
    private String viewCode;
    /**
     * Read from the arguments; it must hold "howto" and "links", since a null for either throws
     * while the view is being built.
     */
    private HashMap <String, String> typeItem;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_how_to_detail, container, false);
        width = mainActivity.mainContainer.getWidth();
        height = mainActivity.mainContainer.getHeight();
        // Same scaling as the other screens; e.g. a 720 px container gives 2.25.
        factor = (float)width / 320;
        
        FrameLayout toolbarView = rootView.findViewById(R.id.toolbar);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(toolbarView.getLayoutParams().width,
                (int)(toolbarView.getLayoutParams().height * factor));
        toolbarView.setLayoutParams(layoutParams);
        
        TextView titleLabel = rootView.findViewById(R.id.title_label);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleLabel.getTextSize() * factor);
        
        LinearLayout abstractsView = rootView.findViewById(R.id.abstracts_view);
        // Width is set to the full container width rather than scaled, and only the height is
        // scaled.
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(width,
                (int)(abstractsView.getLayoutParams().height * factor));
        abstractsView.setLayoutParams(viewParams);

        TextView nameLabel = rootView.findViewById(R.id.name_label);
        nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameLabel.getTextSize() * factor);
        TextView exampleLabel = rootView.findViewById(R.id.example_label0);
        exampleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, exampleLabel.getTextSize() * factor);
        TextView exampleTextView = rootView.findViewById(R.id.example_text_view);
        exampleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, exampleTextView.getTextSize() * factor);
        TextView howtoLabel = rootView.findViewById(R.id.howto_label0);
        howtoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, howtoLabel.getTextSize() * factor);
        
        fileNames = mainActivity.fileNames;
        viewCode = getArguments().getString("viewCode");
        typeItem = (HashMap<String, String>)getArguments().getSerializable("typeItem");
        nameLabel.setText(typeItem.get("name"));
        exampleTextView.setText(typeItem.get("example"));
        
        SpannableString spannableString = new SpannableString(typeItem.get("howto"));
        WebView howtoWebView = rootView.findViewById(R.id.howto_web_view);
        // Linkify adds URL spans for web addresses, e-mail addresses and phone numbers, which
        // Html.toHtml then writes out as anchor tags.
        Linkify.addLinks(spannableString, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        // Initial scale is a percentage, so factor 2.25 gives 225 and the 278 px body set in the
        // CSS below fills about 625 px.
        howtoWebView.setInitialScale((int)(factor * 100));
        howtoWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Turn each {text} into a link to the next URL of the comma separated list
        String HTMLData = Html.toHtml(spannableString);
        String[] links = typeItem.get("links").split(",");
        for(int index = 0; index < links.length; index++){
            // Example: with links "a,b" and HTML "see {x} or {y}", the first pass gives <a
            // href="a">x</a> and the second <a href="b">y</a>. Once no {…} group is left, the
            // unchanged result stops the loop and surplus links are ignored, while brace groups
            // beyond the number of links stay as plain text.
            String linkedData = HTMLData.replaceFirst("\\{([^}]*)\\}", "<a href=\"" + links[index] + "\">$1</a>");
            if(linkedData.equals(HTMLData)) break;
            HTMLData = linkedData;
        }

        try{
            PlistParser menuParser = new PlistParser();
            // The last entry whose code matches sets the title; any exception leaves the layout's
            // title.
            ArrayList<HashMap <String, String>> menuList = (ArrayList<HashMap <String, String>>)menuParser.parse(new FileInputStream(mainActivity.getFilesDir() + "/" + fileNames.get("data:menu")));
            for(int index = 0; index < menuList.size(); index++){
                if(menuList.get(index).get("code").equals(viewCode)){
                    titleLabel.setText(menuList.get(index).get("name"));
                }
            }
        }
        catch(Exception exception){
        }

        String format = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
                "<style type=\"text/css\">\n" +
                "body{color:#333;width:%dpx;margin:2px 1px;padding:0;-webkit-tap-highlight-color: rgba(0, 0, 0, 0);font-size:14px;line-height:17px;}\n" +
                "p{margin:0}\n" +
                "a:link,a:visited,a:hover,a:active{color:#38B8E0;}\n" +
                "</style>\n<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "</head>\n" +
                "<body>\n" +
                "%s" +
                "</body></html>";
        // The body width is fixed at 278 CSS px on every device; the WebView's initial scale does
        // the device sizing.
        String HTML = String.format(format, 278, HTMLData);
        final String dataPath = mainActivity.getString(R.string.dataPath);
        // dataPath is the base URL, so relative links in the text resolve under it and reach
        // shouldOverrideUrlLoading with that prefix.
        howtoWebView.loadDataWithBaseURL(dataPath, HTML, "text/html", "UTF-8", null);

        howtoWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                String path = url;
                // Only a URL that starts with dataPath is shortened; e.g. dataPath followed by
                // abc-2-5 becomes abc-2-5.
                int foundIndex = url.indexOf(dataPath);
                if(foundIndex == 0){
                    path = url.replace(dataPath, "");
                }
                
                // Links of the form code-number-number open a main fragment, others go to an external viewer
                if(path.matches("^[^-]+-\\d+-\\d+$")){
                    // Example: "abc-2-5" splits into "abc", 2 and 5; the regex guarantees exactly
                    // three parts with digits in the last two, though a number too large for int
                    // still throws NumberFormatException.
                    String[] params = path.split("-");
                    mainActivity.pushMainFragment(params[0], Integer.parseInt(params[1]), Integer.parseInt(params[2]));
                }
                else{
                    // Non-matching links open the full original URL, prefix included, through an
                    // activity that handles ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                // Returning true keeps the WebView from loading any link itself.
                return true;
            }
        });
        
        ImageView iconView = rootView.findViewById(R.id.icon_view);
        // The icon key is built from typeID; if fileNames has no such key the default type image
        // is used, and if fileNames itself is null the exception is ignored and the typeID key is
        // kept.
        String key = "image:type" + typeItem.get("typeID");
        
        try{
            if(fileNames.get(key) == null) key = "image:type_default";
        }
        catch(Exception exception){
        }
        Bitmap icon = mainActivity.decodeFile(key);
        iconView.setImageBitmap(icon);
        
        final Button backButton = rootView.findViewById(R.id.back_button);
        // Left-pointing arrow as in the list screen: rotated 180 degrees, filled with tintColor
        // through SRC_IN and drawn at a third of its scaled size.
        Bitmap arrowOrg = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.right_arrow);
        Matrix flip = new Matrix();
        flip.postRotate(180);
        Bitmap arrow = Bitmap.createBitmap(arrowOrg, 0, 0, arrowOrg.getWidth(), arrowOrg.getHeight(), flip, true);
        Canvas canvas = new Canvas(arrow);
        canvas.drawColor(mainActivity.tintColor, PorterDuff.Mode.SRC_IN);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mainActivity.getResources(), arrow);
        bitmapDrawable.setBounds(0, 0, (int)(arrow.getWidth() * factor / 3), (int)(arrow.getHeight() * factor / 3));
        backButton.setCompoundDrawables(bitmapDrawable, null, null, null);
        FrameLayout.LayoutParams backButtonParams = new FrameLayout.LayoutParams((int)(backButton.getLayoutParams().width * factor),
                                                                                FrameLayout.LayoutParams.MATCH_PARENT);
        backButton.setLayoutParams(backButtonParams);
        backButton.setPadding((int)(backButton.getPaddingLeft() * factor), 0, (int)(backButton.getPaddingRight() * factor), 0);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backButton.getTextSize() * factor);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // This handler has no tap lock, so repeated taps each call removeModal.
                mainActivity.removeModal(TypeDetailFragment.this);
            }
        });
        
        return rootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim){
        // Open slides the entering screen in from the right, close slides this one back out to the
        // right, and other transits use the default.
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

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mainActivity = (MainActivity)activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event){
        // Dims the pressed image with a translucent black filter and restores the SRC_IN tint on
        // release; returns false so the touch is not consumed.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            ((ImageView)view).setColorFilter(Color.argb(100, 0, 0, 0));
        }
        else if(event.getAction() == MotionEvent.ACTION_UP){
            ((ImageView)view).setColorFilter(mainActivity.tintColor, PorterDuff.Mode.SRC_IN);
        }
        return false;
    }
}
