/*
 * Gives a view press feedback by scaling it to 85% while touched and back to full size on release
 * or cancel.
 */
package cn.jiguang.imui.chatinput.utils;

import android.view.MotionEvent;
import android.view.View;

public class ButtonUtil {

    private static final float PRESSED_SCALE = 0.85f;

    /**
     * The view shrinks while pressed; clicks still reach its click listener.
     */
    public static void setClickZoomEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setScaleX(PRESSED_SCALE);
                        v.setScaleY(PRESSED_SCALE);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        break;
                }
                // Returning false lets the view handle the touch too, so clicks and the pressed
                // state still work.
                return false;
            }
        });
    }

    public static void removeClickZoomEffect(View view) {
        // Clears whatever touch listener the view has, not only this one.
        view.setOnTouchListener(null);
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
