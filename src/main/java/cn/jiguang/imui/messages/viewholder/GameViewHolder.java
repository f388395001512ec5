/*
 * Binds a game message row by loading the game's icon into the photo view and sending taps and
 * long taps on it to the message listeners held by the base holder. It also runs a four-second
 * countdown in a text view. When the countdown ends, it sends the event listener a map with
 * eventType game_ready_count_over and the message id. The timer is kept in a field so that each
 * bind cancels the countdown started by the previous bind before starting its own.
 */
package cn.jiguang.imui.messages.viewholder;

import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.BuildConfig;
import cn.jiguang.imui.commons.models.IGame;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.utils.DisplayUtil;

import com.pelbenor.resources.R;

import java.util.HashMap;
import java.util.Map;

public class GameViewHolder<MESSAGE extends IMessage>
        extends AvatarViewHolder<MESSAGE> {

    private ImageView mPhotoIv;

    private TextView mCountTV;

    /**
     * Timer of the latest bind that had a game payload; it stays null until the first such bind.
     */
    private CountDownTimer mCountDownTimer;

    public GameViewHolder(RecyclerView.Adapter adapter, View itemView, boolean isSender) {
        super(adapter, itemView, isSender);
        mPhotoIv = (ImageView) itemView.findViewById(R.id.aurora_iv_msgitem_photo);
        mCountTV = (TextView) itemView.findViewById(R.id.counter_tv);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);

        // When getExtend returns null, any old countdown is still cancelled above, but the icon
        // and its listeners keep whatever the previous bind set.
        final IGame extend = (IGame) getExtend(message);
        // A rebound holder stops the countdown of its earlier bind.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (extend != null) {
            mImageLoader.loadImage(mPhotoIv, extend.getIcon());
            mPhotoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMsgClickListener != null) {
                        mMsgClickListener.onMessageClick(message);
                    }
                }
            });
            mPhotoIv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mMsgLongClickListener != null) {
                        mMsgLongClickListener.onMessageLongClick(message);
                    } else {
                        if (BuildConfig.DEBUG) {
                            Log.w("MsgListAdapter", "Didn't set long click listener! Drop event.");
                        }
                    }
                    // Returning true consumes the long press, so no click follows it, even when no
                    // long click listener is set and the event is only logged.
                    return true;
                }
            });

            // Shown right away so the counter does not keep the last value of a recycled row
            // before the first tick.
            mCountTV.setText("3");
            // A 4000 ms countdown with 1000 ms ticks; each tick shows the remaining milliseconds
            // divided by 1000 and truncated, so 2999 ms left shows 2, and onFinish writes 0.
            mCountDownTimer = new CountDownTimer(4000, 1000) {
                public void onTick(long millisUntilFinished) {
                    mCountTV.setText("" + (millisUntilFinished / 1000));
                }

                public void onFinish() {
                    mCountTV.setText("0");
                    if (onEventListener != null) {
                        Map<String, String> args = new HashMap<String, String>();
                        args.put("eventType", "game_ready_count_over");
                        args.put("msgId", message.getMsgId());
                        onEventListener.OnEvent(args);
                    }
                }
            }.start();
        }
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
        // Sets a minimum of 100 dp on each side, converted to pixels with the style's context.
        mPhotoIv.setMinimumWidth(DisplayUtil.dp2px(style.mContext, 100));
        mPhotoIv.setMinimumHeight(DisplayUtil.dp2px(style.mContext, 100));
    }
}
