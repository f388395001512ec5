/*
 * Reports the soft keyboard's height in pixels to one observer. The constructor sets up the
 * zero-wide popup and hooks its layout passes to handleOnGlobalLayout. start must then be called
 * to show the popup over the activity's content view. After that, each layout pass compares the
 * screen's height with the popup's visible frame and calls the observer only when the result
 * changes.
 */
package cn.jiguang.imui.chatinput;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard. An invisible, zero-wide popup over the activity is resized by the
 * keyboard (the activity's own window is not); the part of the screen it loses is the keyboard's
 * height, reported to the observer in pixels each time it changes.
 */
public class KeyboardHeightProvider extends PopupWindow {

    private Activity activity;
    private View popupView;
    private View parentView;
    private KeyboardHeightObserver observer;
    private int keyboardHeight = 0;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;

        popupView = new View(activity);
        setContentView(popupView);
        // Resize mode makes the keyboard shrink the popup's visible frame, and that frame is what
        // gets measured.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Zero width with full height: the popup spans the screen's height but covers no area that
        // could take touches.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));

        parentView = activity.findViewById(android.R.id.content);

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleOnGlobalLayout();
            }
        });
    }

    /**
     * Shows the popup once the activity's window is there.
     */
    public void start() {
        parentView.post(new Runnable() {
            @Override
            public void run() {
                // Posting waits for the content view's window. If the token is still missing, the
                // popup stays hidden until start is called again.
                if (!isShowing() && parentView.getWindowToken() != null) {
                    showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void handleOnGlobalLayout() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        // Example: a screen height of 1920 and a frame bottom of 1120 give 800. With the keyboard
        // closed, the bottom equals 1920 and the height is 0.
        int height = screenSize.y - rect.bottom;
        if (height != keyboardHeight) {
            keyboardHeight = height;
            // The height is stored even with no observer, so an observer set later hears nothing
            // until the height changes again.
            if (observer != null) {
                observer.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
            }
        }
    }

    public interface KeyboardHeightObserver {
        void onKeyboardHeightChanged(int height, int orientation);
    }
}
