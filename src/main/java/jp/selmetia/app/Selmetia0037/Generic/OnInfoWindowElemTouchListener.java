package jp.selmetia.app.Selmetia0037.Generic;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Gives a view inside an info window a pressed background while a touch is down on it, and calls
 * onClickConfirmed when the touch goes up inside it.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth() && event.getY() >= 0 && event.getY() <= view.getHeight();
        if (action == MotionEvent.ACTION_DOWN && inside) {
            pressed = true;
            view.setBackground(bgDrawablePressed);
        } else if (pressed && (action != MotionEvent.ACTION_MOVE || !inside)) {
            // The touch has ended or left the view.
            pressed = false;
            view.setBackground(bgDrawableNormal);
            if (action == MotionEvent.ACTION_UP && inside) {
                // No marker is set on this listener: its callers use the marker they captured.
                onClickConfirmed(view, null);
            }
        }
        return false;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
