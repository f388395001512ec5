/*
 * Shows one shared, non-cancelable dialog that counts down before a game starts. It displays the
 * game's name and background, both players' avatars and shortened names, and a seconds counter.
 * initView must run first to inflate the views from the given context. show fills them and starts
 * the counter through the view's message queue; when the count runs out, the listener is called
 * once and the dialog is hidden. hide cancels the counter and detaches the alert view from the
 * dismissed dialog, so a later show can reuse it or inflate a new one.
 */
package cn.jiguang.imui.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.utils.CustomTextView;
import cn.jiguang.imui.utils.StringUtil;

import com.pelbenor.resources.R;

import java.lang.ref.WeakReference;

public class YueGameCountAlert {
    public static final String TAG = "YueGameCountAlert";

    private static YueGameCountAlert _instance;

    private ImageLoader imageLoader;
    private View yueZhanAlertView;
    private TextView gameNameTV;
    private CustomTextView counterCTV;
    private ImageView avatarLeftCIV;
    private ImageView avatarRightCIV;
    private TextView playerNameLeftTV;
    private TextView playerNameRightTV;
    private ImageView gameBGIV;
    /**
     * Held weakly; once the context is gone, createView does nothing and show logs and returns
     * before building a dialog.
     */
    private WeakReference<Context> contextRef;
    private AlertDialog countDialog;
    private CountDownTimer countDownTimer;
    private YueGameCountAlertListener listener;
    private MsgListAdapter adapter;

    public static YueGameCountAlert getInstance() {
        if(_instance == null) {
            _instance = new YueGameCountAlert();
        }
        return _instance;
    }

    /**
     * Drops the shared instance, whose views, dialog and adapter hold the activity given to
     * initView; the next getInstance makes a new one.
     */
    public static void release() {
        if(_instance != null) {
            _instance.hide();
            _instance = null;
        }
    }

    public void initView(Context context, ImageLoader imageLoader, MsgListAdapter adapter) {
        // Must run before show, which reads the inflated views.
        this.contextRef = new WeakReference<>(context);
        this.imageLoader = imageLoader;
        this.adapter = adapter;
        createView();
    }

    private void createView() {
        if(contextRef != null) {
            Context context = contextRef.get();
            if(context != null) {
                yueZhanAlertView = View.inflate(context, R.layout.item_yue_zhan_alert, null);
                gameNameTV = (TextView) yueZhanAlertView.findViewById(R.id.game_name);
                counterCTV = (CustomTextView) yueZhanAlertView.findViewById(R.id.counter_ctv);
                avatarLeftCIV = (ImageView) yueZhanAlertView.findViewById(R.id.avatar_l_civ);
                avatarRightCIV = (ImageView) yueZhanAlertView.findViewById(R.id.avatar_r_civ);
                playerNameLeftTV = (TextView) yueZhanAlertView.findViewById(R.id.player_name_l_tv);
                playerNameRightTV = (TextView) yueZhanAlertView.findViewById(R.id.player_name_r_tv);
                gameBGIV = (ImageView) yueZhanAlertView.findViewById(R.id.game_bg);
            }
        }
    }

    public void show(String gameName, String gameIcon, long countMillis, String avatarL, String plName, String avatarR, String pRName, YueGameCountAlertListener listener) {

        // A second show while the dialog is up is ignored, which keeps the first listener and
        // counter.
        if(null == countDialog || !countDialog.isShowing()){
            // A view still inside an earlier dialog's hierarchy would gain a second parent, so a
            // new one is inflated.
            if(yueZhanAlertView.getParent() != null) {
                createView();
            }
            // Posted through the view, so the views are filled and the counter started later on
            // the UI thread rather than inside show.
            gameNameTV.post(new Runnable() {
                @Override
                public void run() {
                    imageLoader.loadImageWithOutOverride(gameBGIV, gameIcon, "game_ready_def_bg");
                    gameNameTV.setText(gameName);
                    // Shows whole seconds, rounded down: 5000 ms shows 5.
                    counterCTV.setText(countMillis/1000 + "");
                    imageLoader.loadAvatarImage(avatarLeftCIV, avatarL);
                    imageLoader.loadAvatarImage(avatarRightCIV, avatarR);

                    // Player names go through StringUtil.shortenWithEllipsis with a limit of 5.
                    playerNameLeftTV.setText(StringUtil.shortenWithEllipsis(plName, 5));
                    playerNameRightTV.setText(StringUtil.shortenWithEllipsis(pRName, 5));

                    resetCounter(countMillis);
                }
            });
            this.listener = listener;

            // One dialog is built per hide cycle, since hide clears the field; a dialog that
            // exists but is not showing is shown again.
            if(null == countDialog){
                if(contextRef == null) {
                    Log.e(TAG, "show: context is lost.");
                    return;
                }
                Context context = contextRef.get();
                if(context == null) {
                    Log.e(TAG, "show: context is lost.");
                    return;
                }
                countDialog = new AlertDialog
                        .Builder(context, R.style.Theme_Transparent)
                        .setView(yueZhanAlertView)
                        .create();
            }

            if(countDialog != null) {
                countDialog.setCancelable(false);
                countDialog.show();
            }
        }
    }

    private void resetCounter(long countMillis) {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Starts at once, unlike RCTYueGame's timer; each tick rewrites the counter, and finishing
        // hides the dialog through processTimeOut.
        countDownTimer = new CountDownTimer(countMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                counterCTV.setText(millisUntilFinished/1000 + "");
            }

            @Override
            public void onFinish() {
                processTimeOut();
            }
        }.start();
    }

    private void processTimeOut() {
        // The listener is cleared before hide, so the timeout is reported once per show.
        if(listener != null) {
            listener.nYueGameCountAlertTimeOut();
            listener = null;
        }
        hide();
    }

    public AlertDialog getCountDialog() {
        return countDialog;
    }

    public void hide() {
        if(countDialog != null) {
            // A hidden alert no longer counts, nor times out.
            if(countDownTimer != null) {
                countDownTimer.cancel();
            }
            // detach this dialog's alert view so it can be attached to a new dialog later; a show
            // right after this may already have inflated a fresh one into the field
            final View alertView = yueZhanAlertView;
            countDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // If the view has no parent by then, the null group throws and the
                        // exception is only printed.
                        ViewGroup vg = ((ViewGroup) alertView.getParent());
                        vg.removeView(alertView);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            countDialog.dismiss();
            // Cleared so that the next show builds a new dialog.
            countDialog = null;
        }
    }

    public interface YueGameCountAlertListener {
        /**
         * Called when the counter reaches zero, just before the dialog is hidden.
         */
        void nYueGameCountAlertTimeOut();
    }
}
