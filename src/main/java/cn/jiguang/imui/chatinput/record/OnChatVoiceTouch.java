/*
 * Drives a press-to-talk button and tells a RecordVoiceListener when a recording starts, is sent
 * or is cancelled. onTouch moves between idle and recording, keeping mCancel in step with where
 * the finger is. reset returns to idle, and onTouch itself calls it before telling the listener.
 */
package cn.jiguang.imui.chatinput.record;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;

/**
 * Press-to-talk on the voice page's button: pressing starts a recording, releasing sends it, and
 * releasing after sliding up off the button cancels it. The button's word follows.
 */
public class OnChatVoiceTouch implements View.OnTouchListener {

    private static final String TEXT_IDLE = "Hold to talk";
    private static final String TEXT_RECORDING = "Release to send";
    private static final String TEXT_CANCEL = "Release to cancel";

    private Button mButton;
    private RecordVoiceListener mListener;
    /**
     * True from a press until release or reset. Moves and releases outside a recording are
     * ignored.
     */
    private boolean mRecording = false;
    private boolean mCancel = false;

    public OnChatVoiceTouch(Context context, Button button) {
        mButton = button;
        mButton.setText(TEXT_IDLE);
    }

    public void setListener(RecordVoiceListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mRecording = true;
                mCancel = false;
                mButton.setPressed(true);
                mButton.setText(TEXT_RECORDING);
                if (mListener != null) {
                    mListener.onStartRecord();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecording) {
                    // Above the button's top edge means cancel.
                    mCancel = event.getY() < 0;
                    // The word switches back when the finger returns below the top edge.
                    mButton.setText(mCancel ? TEXT_CANCEL : TEXT_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mRecording) {
                    // Read before reset, because reset clears mCancel. A system cancel always
                    // drops the recording.
                    boolean cancel = mCancel || event.getAction() == MotionEvent.ACTION_CANCEL;
                    reset();
                    if (mListener != null) {
                        if (cancel) {
                            mListener.onCancelRecord();
                        } else {
                            mListener.onFinishRecord();
                        }
                    }
                }
                break;
        }
        // Consuming every event skips the button's own touch handling, which is why the pressed
        // state is set by hand.
        return true;
    }

    /**
     * Back to idle, without telling the listener.
     */
    public void reset() {
        mRecording = false;
        mCancel = false;
        mButton.setPressed(false);
        mButton.setText(TEXT_IDLE);
    }
}
