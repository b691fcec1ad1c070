package jp.selmetia.app.Selmetia0037.Generic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map. A map draws an info window as a picture, so while the window of the remembered
 * marker is shown, touches on the window's area go to the window's view, whose buttons then work.
 * The window stands centred horizontally with its bottom at the middle of the map, where the
 * camera puts the marker whose window is shown.
 */
public class MapWrapperLayout extends FrameLayout {
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (marker != null && marker.isInfoWindowShown()) {
            float left = (getWidth() - infoWindow.getWidth()) / 2f;
            float top = getHeight() / 2f - infoWindow.getHeight();
            if (ev.getX() >= left && ev.getX() < left + infoWindow.getWidth() && ev.getY() >= top && ev.getY() < getHeight() / 2f) {
                MotionEvent event = MotionEvent.obtain(ev);
                event.offsetLocation(-left, -top);
                boolean handled = infoWindow.dispatchTouchEvent(event);
                event.recycle();
                return handled || super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
