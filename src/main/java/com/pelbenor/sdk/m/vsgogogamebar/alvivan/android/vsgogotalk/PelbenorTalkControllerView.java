/*
 * Builds a voice-chat control bar that sits at the bottom of a FrameLayout and connects it to a
 * PelbenorTalkControllerViewAdapter. The bar is either a full panel with an expandable row of
 * buttons or a simple panel with one voice toggle. The constructor creates an adapter and
 * registers a listener on it. Adapter events come back through that listener to change button
 * images or to send log text to the VoiceButtonViewListener, while button clicks go the other way
 * as adapter calls such as switchMic or switchSpeaker. initLayout or initSimpleLayout must run
 * before getPelbenorTalkPanel, setGameBarVisable or any click, since they all use the inflated
 * panel.
 */
package com.pelbenor.sdk.m.vsgogogamebar.alvivan.android.vsgogotalk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbenor.resources.R;

import java.util.ArrayList;

/**
 * Not a View subclass: it holds the inflated panel and the adapter, and callers add
 * getPelbenorTalkPanel() or the initSimpleLayout result to their own view tree.
 */
public class PelbenorTalkControllerView {
    // 游戏工具栏视图的样式
    private View pelbenorTalkPanel;

    // 按钮开关
    private ImageView controllerBT;
    private LinearLayout exitLayout;
    private ImageView exitBT;
    private LinearLayout speakerLayout;
    private ImageView speakerBT;
    private LinearLayout micLayout;
    private ImageView micBT;
    private LinearLayout emojiLayout;
    private ImageView emojiBT;
    private LinearLayout giftLayout;
    private ImageView giftBT;

    /**
     * Order is emoji, gift, mic, speaker, exit. The index sets how far each layout slides in
     * onControllerBTClick, so emoji slides one of its own widths and exit slides five.
     */
    private ArrayList<LinearLayout> buttonLayoutList;
    // 按钮开关的状态
    private int roateState;
    // 关闭状态
    private static final int ROATE_STATE_CLOSE = 0x00;
    // 打开状态
    private static final int ROATE_STATE_OPEN = 0x01;
    // 切换状态的掩码
    private static final int ROATE_START = 0x02;
    // 关闭时切换状态
    private static final int ROATE_STATE_CLOSE_START = 0x00 | ROATE_START;
    // 打开时切换状态
    private static final int ROATE_STATE_OPEN_START = 0x01 | ROATE_START;

    /**
     * Images are picked by state modulo the array length: values 0 and 1 both give the closed
     * image and 2 gives the open one. The mic table is also used for the simple voice switch.
     */
    private int[] speakerBTResource = new int[] {R.mipmap.voice_close,
            R.mipmap.voice_close, R.mipmap.voice};
    private int[] micBTResource = new int[] {R.mipmap.mic_close,
            R.mipmap.mic_close, R.mipmap.mic_phone};
    // 提供一些接口
    private PelbenorTalkControllerViewAdapter viewAdapter;

    /**
     * Receives log text only; it may stay null, and each use checks it first.
     */
    private VoiceButtonViewListener voiceButtonViewListener;

    // simple状态
    private ImageView voiceSwitch;

    // 环境
    private Context context;

    /**
     * Set to true once the adapter reports onJoinRoom; nothing here sets it back.
     */
    private boolean isJoinRoom;

    public PelbenorTalkControllerViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * 游戏工具栏拓展监听器
     */
    interface VoiceButtonViewListener {
        // 打印日志消息
        void onVoiceButtonViewLogInfo(String info);
    }

    public void setVoiceButtonViewListener(VoiceButtonViewListener voiceButtonViewListener) {
        this.voiceButtonViewListener = voiceButtonViewListener;
    }

    /**
     * Stores the adapter and registers one anonymous listener on it that routes each adapter event
     * to the matching change method. The constructor calls this, and a replacement adapter passed
     * in later gets the same routing. The adapter must not be null, since setAdapterListener is
     * called on it directly.
     */
    public void setYouMiVoiceButtonViewAdapter(
            PelbenorTalkControllerViewAdapter atapter) {
        this.viewAdapter = atapter;
        // 将游戏页面的适配监听传递给游戏工具栏的适配
        viewAdapter
                .setAdapterListener(new PelbenorTalkControllerViewAdapter.AdapterListener() {

                    @Override
                    public void onJoinRoom(String uid, String roomId) {
                        // Records the join before logging, so the flag is set even when no log
                        // listener is attached.
                        setIsJoinRoom(true);
                        if (voiceButtonViewListener != null) {
                            voiceButtonViewListener
                                    .onVoiceButtonViewLogInfo("进入语聊房间成功.uid="
                                            + uid + ",roomId=" + roomId);
                        }
                    }

                    @Override
                    public void onSpeakerStateChange(byte isOpen) {
                        // 扬声器状态切换
                        changeSpeakerState(isOpen);
                    }

                    @Override
                    public void onMicStateChange(byte isOpen) {
                        // 麦克风状态切换
                        changeMicState(isOpen);
                    }

                    @Override
                    public void onVoiceStateChange(byte isOpen) {
                        // 语音状态切换
                        changeVoiceSate(isOpen);
                    }

                    @Override
                    public void onOthersMicStateChange(String uid, byte isOpen) {
                        // 其他玩家麦克风状态切换
                        changeOhtersMicState(uid, isOpen);
                    }

                    @Override
                    public void onOthersSpeakerStateChange(String uid,
                            byte isOpen) {
                        // 其他玩家扬声器状态切换
                        changeOthersSpeakerState(uid, isOpen);
                    }

                    @Override
                    public void onOthersVoiceStateChange(String uid,
                            byte isOpen) {
                        // 其他玩家说话中
                        changeOthersVoiceState(uid, isOpen);
                    }
                });
    }

    /**
     * Events about other players only produce log text and never change the bar's images; any
     * state other than STATE_ON is reported as ended. The two methods below follow the same
     * pattern.
     */
    private void changeOthersVoiceState(String uid, byte state) {
        if (voiceButtonViewListener != null) {
            voiceButtonViewListener
                    .onVoiceButtonViewLogInfo("玩家" + uid + "说话"
                            + (state == PelbenorTalkControllerViewAdapter.STATE_ON ? "中……" : "结束"));
        }
    }

    private void changeOthersSpeakerState(String uid, byte state) {
        if (voiceButtonViewListener != null) {
            voiceButtonViewListener
                    .onVoiceButtonViewLogInfo("玩家"
                            + uid
                            + "扬声器"
                            + (state == PelbenorTalkControllerViewAdapter.STATE_ON ? "开启"
                                    : "关闭"));
        }
    }

    private void changeOhtersMicState(String uid, byte state) {
        if (voiceButtonViewListener != null) {
            voiceButtonViewListener
                    .onVoiceButtonViewLogInfo("玩家"
                            + uid
                            + "麦克风"
                            + (state == PelbenorTalkControllerViewAdapter.STATE_ON ? "开启"
                                    : "关闭"));
        }
    }

    private void setIsJoinRoom(boolean isJoinRoom) {
        this.isJoinRoom = isJoinRoom;
    }

    public View getPelbenorTalkPanel() {
        return pelbenorTalkPanel;
    }

    /**
     * Only stores the context and creates the adapter; no view exists until initLayout or
     * initSimpleLayout is called.
     */
    public PelbenorTalkControllerView(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setYouMiVoiceButtonViewAdapter(new PelbenorTalkControllerViewAdapter());
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast. For example, 50 dp at density
     * 2.0 gives 100.5, cast to 100 px, and at density 1.5 gives 75.5, cast to 75.
     */
    public int dip2px(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The full and simple layouts both write pelbenorTalkPanel, so whichever was built last is the
     * one the other methods act on.
     */
    public void initLayout() {
        pelbenorTalkPanel = View.inflate(context, R.layout.pelbenor_talk_panel_full, null);
        controllerBT = (ImageView) pelbenorTalkPanel
                .findViewById(R.id.roate_img);
        controllerBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onControllerBTClick(v);
            }
        });
        exitLayout = (LinearLayout) pelbenorTalkPanel.findViewById(R.id.close);
        // Each child button layout starts invisible and becomes visible only when
        // setAnimationProperty runs on the first expand.
        exitLayout.setVisibility(View.INVISIBLE);
        exitBT = (ImageView) exitLayout.findViewById(R.id.close_img);
        exitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitBTClick(v);
            }
        });
        speakerLayout = (LinearLayout) pelbenorTalkPanel.findViewById(R.id.speaker);
        speakerLayout.setVisibility(View.INVISIBLE);
        speakerBT = (ImageView) speakerLayout.findViewById(R.id.speaker_img);
        speakerBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpeakerBTClicked(v);
            }
        });
        // Posting defers setting the initial closed image (index 0) to the view's UI-thread
        // message queue instead of doing it during this call.
        speakerBT.post(new Runnable() {
            @Override
            public void run() {
                speakerBT
                        .setBackgroundResource(speakerBTResource[0]);
            }
        });
        micLayout = (LinearLayout) pelbenorTalkPanel.findViewById(R.id.mic);
        micLayout.setVisibility(View.INVISIBLE);
        micBT = (ImageView) micLayout.findViewById(R.id.mic_img);
        micBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMicBTClicked(v);
            }
        });
        micBT.post(new Runnable() {
            @Override
            public void run() {
                micBT.setBackgroundResource(micBTResource[0]);
            }
        });
        giftLayout = (LinearLayout) pelbenorTalkPanel.findViewById(R.id.gift);
        giftLayout.setVisibility(View.INVISIBLE);
        giftBT = (ImageView) giftLayout.findViewById(R.id.gift_img);
        giftBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGiftBTClicked(v);
            }
        });
        emojiLayout = (LinearLayout) pelbenorTalkPanel.findViewById(R.id.emoji);
        emojiLayout.setVisibility(View.INVISIBLE);
        emojiBT = (ImageView) emojiLayout.findViewById(R.id.emoji_img);
        emojiBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFaceBTClicked(v);
            }
        });

        // Fills the list that onControllerBTClick loops over; the controller click reads every
        // layout from it.
        buttonLayoutList = new ArrayList<>();
        buttonLayoutList.add(emojiLayout);
        buttonLayoutList.add(giftLayout);
        buttonLayoutList.add(micLayout);
        buttonLayoutList.add(speakerLayout);
        buttonLayoutList.add(exitLayout);

        // Starts collapsed with no animation running, which matches the hidden child layouts.
        roateState = ROATE_STATE_CLOSE;
        // Full width, 50 dp tall, with gravity BOTTOM, which takes effect only when the panel is
        // added to a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dip2px(50));
        lp.gravity = Gravity.BOTTOM;
        pelbenorTalkPanel.setLayoutParams(lp);
    }

    public ViewGroup initSimpleLayout() {
        // Replaces any panel built by initLayout; the full-layout button fields keep their old
        // views.
        pelbenorTalkPanel = View.inflate(context, R.layout.pelbenor_talk_panel_simple, null);
        LinearLayout voiceLayout = (LinearLayout) pelbenorTalkPanel.findViewById(R.id.voice_layout);
        //获取父控件中的按钮控件
        voiceSwitch = (ImageView) voiceLayout.findViewById(R.id.voice_img);
        // Starts with mic image index 0, the same table that changeVoiceSate uses later.
        voiceSwitch.post(new Runnable() {
            @Override
            public void run() {
                voiceSwitch.setBackgroundResource(micBTResource[0]);
            }
        });
        voiceSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onVoiceButtonClick(v);
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dip2px(50));
        lp.gravity = Gravity.BOTTOM;
        pelbenorTalkPanel.setLayoutParams(lp);
        // Returns the same object held in pelbenorTalkPanel, cast to ViewGroup.
        return (ViewGroup) pelbenorTalkPanel;
    }

    /**
     * Enables the adapter's VAD callback, then starts the talk. Does nothing once destroy() has
     * cleared the adapter.
     */
    public void startGameBar(String uid, String roomId) {
        if (viewAdapter != null) {
            viewAdapter.setVadCallbackEnabled(true);
            viewAdapter.startTalk(uid, roomId);
        }
    }

    public void pauseGameBar() {
        if (viewAdapter != null) {
            viewAdapter.onPause();
        }
    }

    public void resumeGameBar() {
        if (viewAdapter != null) {
            viewAdapter.onResume();
        }
    }

    /**
     * Unlike destroy(), keeps the adapter reference, so later lifecycle calls still reach the
     * destroyed adapter.
     */
    public void closeGameBar() {
        if (viewAdapter != null) {
            viewAdapter.destroy();
        }
    }

    public void setGameBarListener(Object gameBarListener) {
        if (viewAdapter != null) {
            viewAdapter.addGameBarListener(gameBarListener);
        }
    }

    /**
     * Needs a built panel and a non-null adapter, so it cannot be called after destroy(). Does
     * nothing when the panel already has the requested visibility. The change itself is posted, so
     * getVisibility keeps reporting the old value until the queued runnable runs.
     */
    public void setGameBarVisable(boolean isVisable) {
        final int visible = isVisable ? View.VISIBLE : View.INVISIBLE;
        if (visible != pelbenorTalkPanel.getVisibility()) {
            pelbenorTalkPanel.post(new Runnable() {
                @Override
                public void run() {
                    pelbenorTalkPanel.setVisibility(visible);
                }
            });
            // Showing the bar reopens a mic or speaker whose state is STATE_ON. Hiding it closes one
            // whose state is STATE_OFF.
            if (isVisable) {
                if (viewAdapter
                        .getMicState() == PelbenorTalkControllerViewAdapter.STATE_ON) {
                    viewAdapter.openMic();
                }
                if (viewAdapter
                        .getSpeakerState() == PelbenorTalkControllerViewAdapter.STATE_ON) {
                    viewAdapter.openSpeaker();
                }
            } else {
                if (viewAdapter
                        .getMicState() == PelbenorTalkControllerViewAdapter.STATE_OFF) {
                    viewAdapter.closeMic();
                }
                if (viewAdapter
                        .getSpeakerState() == PelbenorTalkControllerViewAdapter.STATE_OFF) {
                    viewAdapter.closeSpeaker();
                }
            }
        }
    }

    /**
     * Chooses expand or collapse from bit 0 alone, so a click during an animation reverses
     * direction: clicking while opening (3) starts a close. From closed, 0 becomes 3,
     * onAnimationStart keeps 3, and onAnimationEnd masks 3 & 1 to 1. From open, 1 becomes 2, and
     * the end masks 2 & 1 to 0.
     */
    private void onControllerBTClick(View v) {
        TranslateAnimation translateAnimation;
        RotateAnimation ra;
        if ((roateState & ROATE_STATE_OPEN) == ROATE_STATE_CLOSE) {
            roateState = ROATE_STATE_OPEN_START;
            // Turns the controller image 45 degrees counterclockwise about its own centre.
            ra = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            for (int i = 0; i < buttonLayoutList.size(); i++) {
                // Each layout starts (i + 1) of its own widths to the right and slides to its
                // laid-out position: emoji moves one width and exit moves five.
                translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, i + 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                setAnimationProperty(translateAnimation, buttonLayoutList.get(i));
            }
        } else {
            roateState = ROATE_STATE_CLOSE_START;
            ra = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            for (int i = 0; i < buttonLayoutList.size(); i++) {
                // Reverse slide out to (i + 1) widths. fillAfter holds the layouts there while
                // they remain VISIBLE.
                translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, i + 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                setAnimationProperty(translateAnimation, buttonLayoutList.get(i));
            }
        }
        LinearInterpolator lin = new LinearInterpolator();
        ra.setInterpolator(lin);
        ra.setDuration(200);// 动画时间
        ra.setRepeatCount(0);// 设置重复次数
        // fillAfter keeps the icon at its end angle, because a view animation does not change the
        // view's real rotation.
        ra.setFillAfter(true);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Sets the busy bit, so child clicks and image updates are ignored while the icon
                // turns.
                roateState = roateState | ROATE_START;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the busy bit, leaving 0 or 1 as the final closed or open state.
                roateState = roateState & ROATE_STATE_OPEN;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 开始动画
        controllerBT.setAnimation(ra);
        controllerBT.startAnimation(ra);
    }

    /**
     * Made visible before starting so the slide is drawn. It runs 200 ms with a linear
     * interpolator, the same as the icon rotation, so both finish together.
     */
    private void setAnimationProperty(TranslateAnimation translateAnimation, LinearLayout view) {
        view.setVisibility(View.VISIBLE);
        LinearInterpolator linLeft = new LinearInterpolator();
        translateAnimation.setInterpolator(linLeft);
        translateAnimation.setDuration(200);// 动画时间
        translateAnimation.setRepeatCount(0);// 设置重复次数
        translateAnimation.setFillAfter(true);
        view.setAnimation(translateAnimation);
        view.startAnimation(translateAnimation);
    }

    private void onExitBTClick(View v) {
        // Acts only when the bar is fully expanded and idle (exactly 1). It looks up the exit
        // callback by constant and has the adapter invoke it.
        if (roateState == ROATE_STATE_OPEN && viewAdapter != null) {
            viewAdapter.invokeVsogogoListenerFunc(viewAdapter
                    .getPelbenorListenerFunc(PelbenorTalkControllerViewAdapter.PELBENOR_LISTNER_FUNC_EXIT_BAR_CLICK));
        }
    }

    private void onSpeakerBTClicked(View v) {
        if (roateState == ROATE_STATE_OPEN && viewAdapter != null) {
            viewAdapter.switchSpeaker();
        }
    }

    /**
     * Image updates are dropped, not queued, unless the bar is expanded and idle. A state of 2
     * shows the open image, while 0 or 1 shows the closed one.
     */
    private void changeSpeakerState(final byte state) {
        if (roateState == ROATE_STATE_OPEN) {
            speakerBT.post(new Runnable() {
                @Override
                public void run() {
                    speakerBT
                            .setBackgroundResource(speakerBTResource[state
                                    % speakerBTResource.length]);
                }
            });
        }
    }

    private void onMicBTClicked(View v) {
        if (roateState == ROATE_STATE_OPEN && viewAdapter != null) {
            viewAdapter.switchMic();
        }
    }

    /**
     * Same rule as changeSpeakerState, using the mic image table.
     */
    private void changeMicState(final byte state) {
        if (roateState == ROATE_STATE_OPEN) {
            micBT.post(new Runnable() {
                @Override
                public void run() {
                    micBT.setBackgroundResource(micBTResource[state
                            % micBTResource.length]);
                }
            });
        }
    }

    /**
     * No roateState check, because the simple bar has no expand step.
     */
    private void onVoiceButtonClick(View v) {
        if (viewAdapter != null) {
            viewAdapter.switchVoiceState();
        }
    }

    /**
     * Updates only when the simple-layout switch exists and has a parent, that is, once it is in a
     * view tree. Unlike the full-bar updates, it ignores roateState.
     */
    private void changeVoiceSate(final byte state) {
        if (voiceSwitch != null && voiceSwitch.getParent() != null) {
            voiceSwitch.post(new Runnable() {
                @Override
                public void run() {
                    voiceSwitch.setBackgroundResource(micBTResource[state
                            % micBTResource.length]);
                }
            });
        }
    }

    private void onGiftBTClicked(View v) {
        if (roateState == ROATE_STATE_OPEN && viewAdapter != null) {

        }
    }

    private void onFaceBTClicked(View v) {
        if (roateState == ROATE_STATE_OPEN && viewAdapter != null) {

        }
    }

    /**
     * Same forwarding as pauseGameBar; onResume below matches resumeGameBar.
     */
    public void onPause() {
        if (viewAdapter != null) {
            viewAdapter.onPause();
        }
    }

    public void onResume() {
        if (viewAdapter != null) {
            viewAdapter.onResume();
        }
    }

    /**
     * Nulls the adapter after destroying it, so each null-checked method afterwards does nothing;
     * setGameBarVisable has no such check.
     */
    public void destroy() {
        if (viewAdapter != null) {
            viewAdapter.destroy();
        }
        viewAdapter = null;
    }
}
