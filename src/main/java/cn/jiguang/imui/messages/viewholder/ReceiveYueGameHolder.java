/*
 * Draws a received game-challenge card whose look follows the state of the IYueGame extend
 * attached to the message. onBind loads the images and wires the click listeners, then
 * setHoldExtend swaps in the new extend and forces a redraw through setStateByExtend, which maps
 * each state to one method that sets the visibility of the same set of views. The count states
 * start the extend's countdown, whose listener feeds ticks into the counter text and state changes
 * back into setStateByExtend. User actions (accept, refuse, rematch, and entering the game after
 * the ready alert) leave as string-map events through onEventListener.
 */
package cn.jiguang.imui.messages.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.imui.BuildConfig;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;
import cn.jiguang.imui.commons.models.IYueGame;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.YueGameCountAlert;
import cn.jiguang.imui.utils.CustomTextView;
import cn.jiguang.imui.utils.DisplayUtil;
import cn.jiguang.imui.view.CircleImageView;

import com.pelbenor.resources.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ReceiveYueGameHolder<MESSAGE extends IMessage>
        extends AvatarViewHolder<MESSAGE> {
    private static final String TAG = "ReceiveYueGameHolder";
    private ImageView mPhotoIv;
    private ImageView thumbnail1;
    private CustomTextView mCountTV;
    private LinearLayout buttonLayout;
    private TextView acceptBT;
    private TextView refuseBT;
    private TextView infoTV;
    private RelativeLayout counterLayout;
    private ImageView inGameIV;
    private ImageView maskIV;
    private RelativeLayout avatarLayout;
    private CircleImageView avatarCIV;
    private ImageView fightResultIV;
    private RelativeLayout fightButtonLayout;
    private TextView gameNameTV;
    /**
     * Last state drawn; setStateByExtend compares it with the extend's current state so that a
     * non-forced call redraws only on a real change.
     */
    private IYueGame.YueGameState state;
    private String messageId;
    /**
     * Read later by showReadyCounter when a countdown callback arrives; if the message has been
     * collected by then, no alert is shown and an error is logged.
     */
    private WeakReference<MESSAGE> wrf_message;
    /**
     * Sender of the bound message, used by getWinAvatar to tell which side the local user is on.
     */
    private IUser fromUser;
    /**
     * The extend currently drawn and listened to; replaced, with its listener cleared, on every
     * bind.
     */
    public IYueGame yueGameExtend;
    /**
     * Looks up all views once per holder; the info text starts invisible because only the
     * accepted, refused and timed-out states show it.
     */
    public ReceiveYueGameHolder(RecyclerView.Adapter adapter, View itemView, boolean isSender) {
        super(adapter, itemView, isSender);

        mPhotoIv = itemView.findViewById(R.id.game_bg);
        thumbnail1 = itemView.findViewById(R.id.game_bg_thumb);
        mCountTV = itemView.findViewById(R.id.counter_ctv);
        buttonLayout = itemView.findViewById(R.id.button_layout);
        acceptBT = itemView.findViewById(R.id.accept_tv);
        refuseBT = itemView.findViewById(R.id.refuse_tv);
        infoTV = itemView.findViewById(R.id.info_tv);
        infoTV.setVisibility(View.INVISIBLE);
        counterLayout = itemView.findViewById(R.id.counter_layout);
        inGameIV = itemView.findViewById(R.id.ingame_iv);
        maskIV = itemView.findViewById(R.id.mask_iv);
        avatarLayout = itemView.findViewById(R.id.avatar_layout);
        avatarCIV = itemView.findViewById(R.id.avatar_civ);
        fightResultIV = itemView.findViewById(R.id.fight_result_iv);
        fightButtonLayout = itemView.findViewById(R.id.fight_bt_layout);
        gameNameTV = itemView.findViewById(R.id.game_name);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);

        wrf_message = new WeakReference<>(message);

        // Stored so that oneMoreFight, which takes no message argument, can report the message
        // bound most recently.
        messageId = message.getMsgId();

        mImageLoader.loadAvatarImage(avatarCIV, message.getFromUser().getAvatarFilePath());

        // Without an extend only the sender avatar is refreshed, and the game views keep what the
        // previous bind left; the previous message's extend stops calling back.
        IYueGame extend = (IYueGame) getExtend(message);
        if (extend == null) {
            setHoldExtend(null, message.getFromUser());
            return;
        }
        mImageLoader.loadImageWithOutOverride(mPhotoIv, extend.getIcon());
        mImageLoader.loadImageWithOutOverride(thumbnail1, extend.getThumbnail1());
        // The thumbnail stays hidden unless the refused or timed-out state shows it in place of
        // the icon.
        thumbnail1.setVisibility(View.INVISIBLE);
        gameNameTV.setText(extend.getName());

        mPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgClickListener != null) {
                    mMsgClickListener.onMessageClick(message);
                }
            }
        });
        // The long click is always consumed by returning true, so it is dropped when no listener
        // is set.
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
                return true;
            }
        });

        fightButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneMoreFight();
            }
        });

        setHoldExtend(extend, message.getFromUser());

        acceptBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInvite(message);
            }
        });
        refuseBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseInvite(message);
            }
        });
    }

    /**
     * Clearing the old extend's listener first keeps a recycled holder from being redrawn by the
     * countdown of a message it no longer shows. The redraw is forced because the state field may
     * already hold the new extend's state from the previous bind.
     */
    private void setHoldExtend(IYueGame extend, IUser fromUser) {
        if (yueGameExtend != null) {
            yueGameExtend.clearYueGameLister();
        }

        yueGameExtend = extend;
        this.fromUser = fromUser;
        setStateByExtend(true);
    }

    /**
     * When isForce is true (from a bind), the current state is always drawn. When it is false
     * (from the countdown listener), nothing is drawn if the state is unchanged: for example, a
     * callback reporting ACCEPT while state is already ACCEPT does nothing. With no extend,
     * nothing is drawn at all.
     */
    private void setStateByExtend(boolean isForce) {

        if (yueGameExtend != null) {
            IYueGame.YueGameState newState = yueGameExtend.getState();

            if (state != newState || isForce) {
                state = newState;
                switch (state) {
                    case YUE_GAME_STATE_READY_GAME:
                        setToAccepted();
                        // Only a real change opens the alert; a rebind redraws the card alone.
                        if (!isForce) {
                            showReadyCounter();
                        }
                        break;
                    case YUE_GAME_STATE_ACCEPT:
                        setToAccepted();
                        break;
                    case YUE_GAME_STATE_REFUSE:
                        setToRefuse();
                        break;
                    case YUE_GAME_STATE_RESULT:
                        setToResult();
                        break;
                    // Both count states share the same layout with the accept/refuse buttons and
                    // counter.
                    case YUE_GAME_STATE_WAIT_COUNT:
                    case YUE_GAME_STATE_FIGHT_COUNT:
                        setToCount();
                        break;
                    case YUE_GAME_STATE_TIMEOUT:
                        setToTimeOut();
                        break;
                }
            }
        }
    }

    /**
     * The initial layout shows whole seconds by integer division, so 15999 ms displays 15. The
     * countdown listener then posts each tick's seconds the same way. Its state change re-enters
     * setStateByExtend without force, so a switch to READY_GAME from here draws the accepted card
     * and opens the ready alert.
     */
    private void setToCount() {
        if (yueGameExtend != null) {
            // Posting to a view runs the change on the UI thread's queue, whatever thread the
            // method is reached from.
            mCountTV.post(new Runnable() {
                @Override
                public void run() {
                    avatarLayout.setVisibility(View.INVISIBLE);
                    avatarCIV.setVisibility(View.INVISIBLE);
                    fightResultIV.setVisibility(View.INVISIBLE);
                    fightButtonLayout.setVisibility(View.INVISIBLE);
                    mPhotoIv.setVisibility(View.VISIBLE);
                    thumbnail1.setVisibility(View.INVISIBLE);
                    inGameIV.setVisibility(View.INVISIBLE);
                    maskIV.setVisibility(View.INVISIBLE);
                    infoTV.setVisibility(View.INVISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    counterLayout.setVisibility(View.VISIBLE);
                    mCountTV.setText("" + yueGameExtend.getCountMillitime() / 1000);
                }
            });
            yueGameExtend.startCountDown(new IYueGame.IYueGameListener() {
                @Override
                public void onCounterTick(final long millisUntilFinished) {
                    mCountTV.post(new Runnable() {
                        @Override
                        public void run() {
                            mCountTV.setText("" + millisUntilFinished / 1000);
                        }
                    });
                }

                @Override
                public void onStateChanged() {
                    setStateByExtend(false);
                }
            });
        }
    }

    /**
     * Accepted and ready look the same: the game icon with the in-game marker and the accepted
     * label, with buttons and counter hidden.
     */
    private void setToAccepted() {
        mCountTV.post(new Runnable() {
            @Override
            public void run() {
                avatarLayout.setVisibility(View.INVISIBLE);
                avatarCIV.setVisibility(View.INVISIBLE);
                fightResultIV.setVisibility(View.INVISIBLE);
                fightButtonLayout.setVisibility(View.INVISIBLE);
                mPhotoIv.setVisibility(View.VISIBLE);
                thumbnail1.setVisibility(View.INVISIBLE);
                buttonLayout.setVisibility(View.INVISIBLE);
                counterLayout.setVisibility(View.INVISIBLE);
                maskIV.setVisibility(View.INVISIBLE);
                inGameIV.setVisibility(View.VISIBLE);
                infoTV.setVisibility(View.VISIBLE);
                infoTV.setText("已接受");
            }
        });
    }

    /**
     * The refused card swaps the icon for the masked thumbnail and shows the refused label.
     */
    private void setToRefuse() {

        mCountTV.post(new Runnable() {
            @Override
            public void run() {
                avatarLayout.setVisibility(View.INVISIBLE);
                avatarCIV.setVisibility(View.INVISIBLE);
                fightResultIV.setVisibility(View.INVISIBLE);
                fightButtonLayout.setVisibility(View.INVISIBLE);
                mPhotoIv.setVisibility(View.INVISIBLE);
                thumbnail1.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.INVISIBLE);
                counterLayout.setVisibility(View.INVISIBLE);
                inGameIV.setVisibility(View.INVISIBLE);
                maskIV.setVisibility(View.VISIBLE);
                infoTV.setVisibility(View.VISIBLE);
                infoTV.setText("约战邀约已拒绝");
            }
        });
    }

    /**
     * Starts from the receiver's view, where the local user is the target and the other side is
     * the sender, and swaps the two when meUid equals the sender's id. LOST returns the other
     * side's avatar, WIN returns the local user's, and anything else, such as TIE, returns an
     * empty path. Example: meUid equals the sender id and the result is LOST, so the target user's
     * avatar is returned.
     */
    private String getWinAvatar(String meUid, IYueGame.YueGameResult result) {

        //win
        IUser me = yueGameExtend.getTargetUser();
        IUser other = fromUser;
        if (meUid.equals(fromUser.getId())) {
            me = fromUser;
            other = yueGameExtend.getTargetUser();
        }

        if (result == IYueGame.YueGameResult.LOST) {
            return other.getAvatarFilePath();
        } else if (result == IYueGame.YueGameResult.WIN) {
            return me.getAvatarFilePath();
        } else {
            return "";
        }
    }

    /**
     * WIN and LOST share one drawable because the card shows the winner's avatar either way. TIE
     * uses its own drawable, and any other result leaves the previous image in place.
     */
    private void setToResult() {
        mCountTV.post(new Runnable() {
            @Override
            public void run() {
                String avatarPath;
                IYueGame.YueGameResult result = yueGameExtend.getWin();
                if (result == IYueGame.YueGameResult.WIN || result == IYueGame.YueGameResult.LOST) {
                    fightResultIV.setImageResource(R.drawable.again_success);
                } else if (result == IYueGame.YueGameResult.TIE) {
                    fightResultIV.setImageResource(R.drawable.again_tie);
                }
                avatarLayout.setVisibility(View.VISIBLE);
                avatarCIV.setVisibility(View.VISIBLE);
                avatarPath = getWinAvatar(yueGameExtend.getMeUid(), result);
                mImageLoader.loadAvatarImage(avatarCIV, avatarPath);
                fightResultIV.setVisibility(View.VISIBLE);
                fightButtonLayout.setVisibility(View.VISIBLE);
                mPhotoIv.setVisibility(View.VISIBLE);
                thumbnail1.setVisibility(View.INVISIBLE);
                buttonLayout.setVisibility(View.INVISIBLE);
                counterLayout.setVisibility(View.INVISIBLE);
                inGameIV.setVisibility(View.INVISIBLE);
                maskIV.setVisibility(View.INVISIBLE);
                infoTV.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the same layout as the refused card with a different label. Unlike the other state
     * methods it sets the views directly instead of posting, so it runs on whatever thread called
     * setStateByExtend.
     */
    private void setToTimeOut() {
        avatarLayout.setVisibility(View.INVISIBLE);
        avatarCIV.setVisibility(View.INVISIBLE);
        fightResultIV.setVisibility(View.INVISIBLE);
        fightButtonLayout.setVisibility(View.INVISIBLE);
        mPhotoIv.setVisibility(View.INVISIBLE);
        thumbnail1.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.INVISIBLE);
        counterLayout.setVisibility(View.INVISIBLE);
        inGameIV.setVisibility(View.INVISIBLE);
        maskIV.setVisibility(View.VISIBLE);
        infoTV.setVisibility(View.VISIBLE);
        infoTV.setText("约战邀约已失效");
    }

    /**
     * Reached only on a non-forced change to READY_GAME. It fills the alert with the sender's
     * avatar and name and with the target's, using empty strings when the extend has no target
     * user. When the alert's countdown ends, it reports game entry for the message captured here.
     */
    private void showReadyCounter() {
        final MESSAGE rctMessage = wrf_message.get();
        if (rctMessage != null) {
            IUser fromUser = rctMessage.getFromUser();
            IUser targetUser = yueGameExtend.getTargetUser();
            String targetUserName = "";
            String targetUserAvatar = "";
            if (targetUser != null) {
                targetUserName = targetUser.getDisplayName();
                targetUserAvatar = targetUser.getAvatarFilePath();
            }
            YueGameCountAlert.getInstance().show(yueGameExtend.getName(), yueGameExtend.getIcon(), 3100l, fromUser.getAvatarFilePath(), fromUser.getDisplayName(),
                    targetUserAvatar, targetUserName, new YueGameCountAlert.YueGameCountAlertListener() {
                        @Override
                        public void nYueGameCountAlertTimeOut() {
                            startGame(rctMessage.getMsgId());
                        }
                    });
        } else {
            Log.e(TAG, "showReadyCounter: message is lost.");
        }
    }

    /**
     * Events are string maps with an eventType and msgId. Here the id is the one of the message
     * the alert was opened for. Nothing is sent without a listener.
     */
    private void startGame(String msgId) {
        if (onEventListener != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("eventType", "game_enter_game");
            map.put("msgId", msgId);
            onEventListener.OnEvent(map);
        }
    }

    /**
     * Sends the accept event for the message this listener was bound with, only when an event
     * listener is set.
     */
    public void acceptInvite(MESSAGE message) {

        if (onEventListener != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("eventType", "game_accept_invite");
            map.put("msgId", message.getMsgId());
            onEventListener.OnEvent(map);
        }
    }

    /**
     * Same shape as acceptInvite, with the refuse event type.
     */
    public void refuseInvite(MESSAGE message) {
        if (onEventListener != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("eventType", "game_refuse_invite");
            map.put("msgId", message.getMsgId());
            onEventListener.OnEvent(map);
        }
    }

    /**
     * Uses the messageId field rather than a captured message, so it reports whichever message was
     * bound last.
     */
    public void oneMoreFight() {

        if (onEventListener != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("eventType", "game_one_more_game");
            map.put("msgId", messageId);
            onEventListener.OnEvent(map);
        }
    }

    /**
     * Gives the game icon a minimum size of 100 dp, converted to pixels for the style's context.
     */
    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
        mPhotoIv.setMinimumWidth(DisplayUtil.dp2px(style.mContext, 100));
        mPhotoIv.setMinimumHeight(DisplayUtil.dp2px(style.mContext, 100));
    }
}
