/*
 * Binds a chat message that carries a game invitation into a card whose images, counter, badges
 * and status text switch with the game's state. onBind loads the sender avatar and game images and
 * wires the click handlers. It then hands the game object to setHoldExtend, which detaches this
 * holder from any previously bound game and forces a redraw through setStateByExtend. Each setTo*
 * method posts its visibility changes through mCountTV. The counting states start a countdown
 * whose state callbacks re-enter setStateByExtend unforced, and only such a move into the ready
 * state opens the shared count alert, whose timeout sends a game-enter event.
 */
package cn.jiguang.imui.messages.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class SendYueGameHolder<MESSAGE extends IMessage>
        extends AvatarViewHolder<MESSAGE> {

    private static final String TAG = "SendYueGameHolder";

    /**
     * Id of the last bound message; oneMoreFight reads this field rather than a captured message,
     * so it always reports the current card.
     */
    private String messageId;
    /**
     * Game object of the current bind; setHoldExtend clears its listener before replacing it, so a
     * recycled holder stops receiving callbacks from the previous game.
     */
    public IYueGame yueGameExtend;
    /**
     * Last state drawn; setStateByExtend compares against it so an unforced callback reporting the
     * same state redraws nothing.
     */
    private IYueGame.YueGameState state;
    private ImageView mPhotoIv;
    /**
     * Alternate picture that replaces mPhotoIv, under maskIV, in the refused and timed-out
     * layouts.
     */
    private ImageView thumbnail1;
    private CustomTextView mCountTV;

    private ImageView inGameIV;
    private ImageView maskIV;
    private TextView gameNameTV;
    private RelativeLayout counterLayout;
    private RelativeLayout avatarLayout;
    private CircleImageView avatarCIV;
    private ImageView fightResultIV;
    private RelativeLayout fightButtonLayout;
    private TextView infoTV;

    /**
     * Held weakly so the holder does not keep the message alive; showReadyCounter logs an error
     * instead of showing the alert once it has been collected.
     */
    private WeakReference<MESSAGE> wrf_message;

    /**
     * Sender of the bound message; getWinAvatar compares its id with the local uid to decide which
     * side is the local user.
     */
    private IUser fromUser;

    public SendYueGameHolder(RecyclerView.Adapter adapter, View itemView, boolean isSender) {
        super(adapter, itemView, isSender);
        mPhotoIv = (ImageView) itemView.findViewById(R.id.game_bg);
        thumbnail1 = (ImageView) itemView.findViewById(R.id.game_bg_thumb);
        mCountTV = (CustomTextView) itemView.findViewById(R.id.counter_ctv);
        inGameIV = (ImageView) itemView.findViewById(R.id.ingame_iv);
        maskIV = (ImageView) itemView.findViewById(R.id.mask_iv);
        gameNameTV = (TextView) itemView.findViewById(R.id.game_name);

        counterLayout = (RelativeLayout) itemView.findViewById(R.id.counter_layout);
        avatarLayout = (RelativeLayout) itemView.findViewById(R.id.avatar_layout);
        avatarCIV = (CircleImageView) itemView.findViewById(R.id.avatar_civ);
        fightResultIV = (ImageView) itemView.findViewById(R.id.fight_result_iv);
        fightButtonLayout = (RelativeLayout) itemView.findViewById(R.id.fight_bt_layout);
        infoTV = (TextView) itemView.findViewById(R.id.info_tv);
        // Stays hidden until a state method shows it with a status line; the result layout hides
        // it again.
        infoTV.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);

        // The sender's avatar goes into avatarCIV first; the result layout later loads the
        // winner's avatar into the same view.
        this.mImageLoader.loadAvatarImage(avatarCIV, message.getFromUser().getAvatarFilePath());

        wrf_message = new WeakReference<MESSAGE>(message);

        messageId = message.getMsgId();

        // A null result takes the else branch, which still swaps out the old game so its countdown
        // no longer drives this card.
        IYueGame yueGame =  (IYueGame)getExtend(message);
        if (yueGame != null) {
            String eventType = yueGame.getEventType();
            String eventData = yueGame.getEventData();
            // The pending event is consumed: both fields are nulled so a later bind of the same
            // game object finds no event.
            if (eventType != null && eventData != null) {
                if (eventType.equals("game_accept_invite")) {

                }
                yueGame.setEventType(null);
                yueGame.setEventData(null);
            }
            mImageLoader.loadImageWithOutOverride(mPhotoIv, yueGame.getIcon(), "aurora_picture_not_found_lz");
            mPhotoIv.setVisibility(View.VISIBLE);
            mImageLoader.loadImageWithOutOverride(thumbnail1, yueGame.getThumbnail1(), "aurora_picture_not_found_lz");
            // Loaded now but kept hidden; only the refused and timed-out layouts reveal it.
            thumbnail1.setVisibility(View.INVISIBLE);

            gameNameTV.setText(yueGame.getName());

            // These listeners capture the message of this bind and are set again on every bind, so
            // a recycled card reports its current message.
            mPhotoIv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (mMsgClickListener != null) {
                        mMsgClickListener.onMessageClick(message);
                    }
                }
            });

            mPhotoIv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mMsgLongClickListener != null) {
                        mMsgLongClickListener.onMessageLongClick(message);
                    } else {
                        if (BuildConfig.DEBUG) {
                            Log.w("MsgListAdapter", "Didn't set long click listener! Drop event.");
                        }
                    }
                    // Returning true consumes the long press even when no listener is set.
                    return true;
                }
            });

            fightButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    oneMoreFight();
                }
            });

            // Called after all listeners are wired so the forced redraw works on a fully set-up
            // card.
            setHoldExtend(yueGame, message.getFromUser());
        } else {
            setHoldExtend(null, message.getFromUser());
        }
    }

    /**
     * The old game's listener is cleared before the field is replaced; otherwise its countdown
     * would keep ticking this card and redraw it for a different message.
     */
    private void setHoldExtend(IYueGame extend, IUser fromUser) {
        if (yueGameExtend != null) {
            yueGameExtend.clearYueGameLister();
        }
        yueGameExtend = extend;
        this.fromUser = fromUser;

        // Forced so the new game is drawn even when its state equals the one this holder drew for
        // its previous message.
        setStateByExtend(true);
    }

    /**
     * With isForce false, only a change from the last drawn state redraws. For example, rebinding
     * a card already in READY_GAME draws the accepted layout without an alert, while a callback
     * moving WAIT_COUNT to READY_GAME draws it and opens the alert. A null game draws nothing.
     */
    private void setStateByExtend(boolean isForce) {
        if (yueGameExtend != null) {
            IYueGame.YueGameState newState = yueGameExtend.getState();
            if (state != newState || isForce) {
                state = newState;
                switch (state) {
                    // Both counting states share one layout and both start a new countdown.
                    case YUE_GAME_STATE_FIGHT_COUNT:
                    case YUE_GAME_STATE_WAIT_COUNT:
                        setToCount();
                        break;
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
                    case YUE_GAME_STATE_TIMEOUT:
                        setToTimeOut();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Posts the counting layout, then starts the game's countdown with a listener that feeds ticks
     * and state changes back into this holder.
     */
    private void setToCount() {
        if (yueGameExtend != null) {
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
                    infoTV.setVisibility(View.VISIBLE);
                    infoTV.setText("等待对方接受...");

                    counterLayout.setVisibility(View.VISIBLE);
                    // Integer division gives whole seconds, so 29500 ms shows 29.
                    mCountTV.setText("" + yueGameExtend.getCountMillitime() / 1000);
                }
            });

            yueGameExtend.startCountDown(new IYueGame.IYueGameListener() {
                @Override
                public void onCounterTick(final long millisUntilFinished) {
                    // Posted so the text update runs on the UI thread whichever thread delivers
                    // the tick.
                    mCountTV.post(new Runnable() {
                        @Override
                        public void run() {
                            mCountTV.setText(""+millisUntilFinished / 1000);
                        }
                    });
                }

                @Override
                public void onStateChanged() {
                    // Unforced, so the card is redrawn only if the game's state actually moved.
                    setStateByExtend(false);
                }
            });
        }
    }

    /**
     * Shared by the accepted and ready states: counter hidden, in-game badge and accepted text
     * shown.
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
                counterLayout.setVisibility(View.INVISIBLE);
                maskIV.setVisibility(View.INVISIBLE);
                inGameIV.setVisibility(View.VISIBLE);
                infoTV.setVisibility(View.VISIBLE);
                infoTV.setText("对方已接受");
            }
        });
    }

    /**
     * Same layout as setToRefuse, masked thumbnail instead of the picture, differing only in the
     * status text.
     */
    private void setToTimeOut() {
        mCountTV.post(new Runnable() {
            @Override
            public void run() {
                avatarLayout.setVisibility(View.INVISIBLE);
                avatarCIV.setVisibility(View.INVISIBLE);
                fightResultIV.setVisibility(View.INVISIBLE);
                fightButtonLayout.setVisibility(View.INVISIBLE);
                mPhotoIv.setVisibility(View.INVISIBLE);
                thumbnail1.setVisibility(View.VISIBLE);
                counterLayout.setVisibility(View.INVISIBLE);
                inGameIV.setVisibility(View.INVISIBLE);
                maskIV.setVisibility(View.VISIBLE);
                infoTV.setVisibility(View.VISIBLE);
                infoTV.setText("对方未接受");
            }
        });
    }

    /**
     * Works out which user is local: if meUid matches the sender, the sender is "me" and the
     * target is the other side, otherwise the roles swap. Example: the local user sent the invite
     * and the result is LOST, so the target's avatar is returned. A result other than WIN or LOST
     * returns an empty string.
     */
    private String getWinAvatar(String meUid, IYueGame.YueGameResult winResult) {
        IUser meUser = yueGameExtend.getTargetUser();
        IUser otherUser = fromUser;
        if (meUid.equals(fromUser.getId())) {
            meUser = fromUser;
            otherUser = yueGameExtend.getTargetUser();
        }
        if (winResult == IYueGame.YueGameResult.LOST) {
            return otherUser.getAvatarFilePath();
        }
        if (winResult == IYueGame.YueGameResult.WIN) {
            return meUser.getAvatarFilePath();
        }
        return "";
    }

    /**
     * Reads the result when the posted task runs, not when it is posted. WIN and LOST share one
     * image and TIE has another; any other result leaves whatever image the view already had.
     */
    private void setToResult() {
        mCountTV.post(new Runnable() {
            @Override
            public void run() {
                IYueGame.YueGameResult winResult = yueGameExtend.getWin();
                if (winResult == IYueGame.YueGameResult.WIN || winResult == IYueGame.YueGameResult.LOST) {
                    fightResultIV.setImageResource(R.drawable.again_success);
                } else if (winResult == IYueGame.YueGameResult.TIE) {
                    fightResultIV.setImageResource(R.drawable.again_tie);
                }
                avatarLayout.setVisibility(View.VISIBLE);
                avatarCIV.setVisibility(View.VISIBLE);
                // The avatar view now shows the winner's avatar and no longer the sender's.
                String avatarPath = getWinAvatar(yueGameExtend.getMeUid(), winResult);
                mImageLoader.loadAvatarImage(avatarCIV, avatarPath);
                fightResultIV.setVisibility(View.VISIBLE);
                fightButtonLayout.setVisibility(View.VISIBLE);
                mPhotoIv.setVisibility(View.VISIBLE);
                thumbnail1.setVisibility(View.INVISIBLE);
                counterLayout.setVisibility(View.INVISIBLE);
                inGameIV.setVisibility(View.INVISIBLE);
                maskIV.setVisibility(View.INVISIBLE);
                infoTV.setVisibility(View.INVISIBLE);
            }
        });
    }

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
                counterLayout.setVisibility(View.INVISIBLE);
                inGameIV.setVisibility(View.INVISIBLE);
                maskIV.setVisibility(View.VISIBLE);
                infoTV.setVisibility(View.VISIBLE);
                infoTV.setText("对方已拒绝");
            }
        });
    }

    /**
     * Opens the shared countdown alert with the game's name and icon, the message sender as one
     * side and the game's target as the other. A null target leaves that side's name and avatar
     * blank. When the alert times out, the game is entered for this message.
     */
    private void showReadyCounter() {
        MESSAGE realMessage = wrf_message.get();
        if (realMessage != null) {
            IUser self = realMessage.getFromUser();
            IUser target = yueGameExtend.getTargetUser();
            String targetName = "";
            String targetAvatar = "";
            if (target != null) {
                targetName = target.getDisplayName();
                targetAvatar = target.getAvatarFilePath();
            }
            YueGameCountAlert.getInstance().show(yueGameExtend.getName(), yueGameExtend.getIcon(), 3100,
                    self.getAvatarFilePath(), self.getDisplayName(), targetAvatar, targetName, new YueGameCountAlert.YueGameCountAlertListener() {
                        @Override
                        public void nYueGameCountAlertTimeOut() {
                            // Uses the message captured when the alert opened, even if the holder
                            // has since been rebound.
                            startGame(realMessage.getMsgId());
                        }
                    });
        } else {
            Log.e(TAG, "showReadyCounter: message is lost.");
        }
    }

    /**
     * Does nothing when no event listener is set; otherwise sends a two-entry map naming the event
     * type and the message id.
     */
    private void startGame(String msgId) {
        if (onEventListener != null) {
            HashMap<String, String > eventInfo = new HashMap<>();
            eventInfo.put("eventType", "game_enter_game");
            eventInfo.put("msgId", msgId);
            onEventListener.OnEvent(eventInfo);
        }
    }

    /**
     * Sent from the result layout's fight button, with the id of the currently bound message.
     */
    public void oneMoreFight() {
        if (onEventListener != null) {
            HashMap<String, String > eventInfo = new HashMap<>();
            eventInfo.put("eventType", "game_one_more_game");
            eventInfo.put("msgId", messageId);
            onEventListener.OnEvent(eventInfo);
        }
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
        // Gives the game picture a minimum square of 100 dp, converted to pixels for the current
        // display.
        mPhotoIv.setMinimumWidth(DisplayUtil.dp2px(style.mContext, 100));
        mPhotoIv.setMinimumHeight(DisplayUtil.dp2px(style.mContext, 100));
    }

    @Override
    public ImageView getAvatar() {
        return this.avatarCIV;
    }
}
