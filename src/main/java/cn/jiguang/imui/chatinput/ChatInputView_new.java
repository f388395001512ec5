/*
 * A chat input bar: a text row with voice, emoji, PK, image and gift buttons and a send button,
 * above a bottom container that shows at most one panel at a time. Most panel buttons hide the
 * soft keyboard, show the container at PAGE_CONTAINER_HEIGHT dip, set showType and call
 * updateShowType. updateShowType shows the matching panel and reports inputHeight and showType to
 * the OnMenuClickListener. The keyboard's height arrives through the KeyboardHeightProvider
 * observer callback, which reports "KBShow" or "KBHide" and switches back to NORMAL_TYPE. isFriend
 * gates most buttons and swaps the text row for an add-friend row. The host should call onPause
 * and onResume to detach and reattach the keyboard observer.
 */
package cn.jiguang.imui.chatinput;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbenor.resources.R;

import cn.jiguang.imui.chatinput.listener.OnClickEditTextListener;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;
import cn.jiguang.imui.chatinput.record.OnChatVoiceTouch;
import cn.jiguang.imui.chatinput.utils.ButtonUtil;

import brivazo.com.emoji.emoji.EmoticonPickerView;
import brivazo.com.emoji.emoji.IEmoticonSelectedListener;

public class ChatInputView_new extends LinearLayout
        implements KeyboardHeightProvider.KeyboardHeightObserver {

    private Context mContext;
    public static final String TAG = "ChatInputView";
    /**
     * Static and writable: setMenuContainerHeight overwrites it, so a height set on one instance
     * becomes the default for every instance in the process. The value is in dip and is converted
     * with dip2px when applied.
     */
    public static int PAGE_CONTAINER_HEIGHT = 666;

    private LinearLayout inputContainer; // 输入框容器
    private EditText chatInput; // 输入框

    private ImageButton chatVoiceBtn; // 聊天语音按钮
    private ImageButton chatEmojiBtn; // 聊天表情按钮
    private ImageButton chatPkBtn; // 聊天PK按钮
    private ImageButton chatImageBtn; // 聊天图片按钮
    private ImageButton chatGiftBtn; // 聊天礼物按钮

    private Button sendBtn ;

    private OnMenuClickListener mListener;
    private int mWidth; //手机屏幕宽高
    private int mHeight;
    /**
     * Keyboard height in dip, stored by chatInputClick_handler; it becomes 0 after the keyboard
     * hides and is sent with every feature-view event.
     */
    private int inputHeight = 0;

    /**
     * Holds one of the *_TYPE constants below.
     */
    private int showType = 0;

    public static final int NORMAL_TYPE = 0;  //普通聊天
    public static final int VOICE_TYPE = 1; // 语音输入框
    public static final int EMOJI_TYPE = 2; //emoji表情
    public static final int PK_TYPE = 3; // PK按钮
    public static final int IMAGE_TYPE = 4; //图片
    public static final int GIFT_TYPE = 5; //礼物


    //***** 下面那块部分 *****
    private FrameLayout pageContainer;

    //--> 语音视图
    private LinearLayout voiceViewPage;
    private Button voiceFuncButton;
    private OnChatVoiceTouch onChatVoiceTouch;

    //--> emoji视图
    private EmoticonPickerView emojiViewPage;

    //pk视图
    private LinearLayout pkViewPage;

    // image 视图
    private LinearLayout imageViewPage;
    private ImageButton cameraButton;
    private ImageButton photoButton;

    //添加好友视图
    private LinearLayout chatInputContainer;
    private LinearLayout addFrientContainer;
    private TextView addFirendBtn;

    //*** 与键盘相关的属性
    //*******************
    private Window mWindow;
    private KeyboardHeightProvider keyboardHeightProvider;
    private InputMethodManager inputMethodManager;
    private int keyboardHeight = 0;
    private View decorView = null;
    private int initialKeyboardHeight = 0;
    private float density;
    private float scaleDensity;
    /**
     * Set true only by showSoftKeyboard and false by hideSoftKeyboard, so the caret is moved to
     * the end of the text only on the first show after a hide.
     */
    private boolean isKeyboardShowed = false;

    /**
     * Starts false, and init applies it through setIsFriend, so the view opens with the add-friend
     * row until the host says otherwise.
     */
    private boolean isFriend = false;



    public ChatInputView_new(Context context) {
        super(context);
        init(context);
    }

    public ChatInputView_new(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatInputView_new(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The context is cast to Activity here and below, so building this view from any other kind of
     * Context throws ClassCastException.
     */
    @SuppressLint("WrongConstant")
    private void init(Context context) {

        mContext = context;

        ((Activity) context).getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        setOrientation(VERTICAL);

        // All the findViewById lookups below depend on the ids in this layout; a missing id leaves
        // a null field and the listener calls that follow would fail.
        inflate(context, R.layout.view_chatinput_2, this);

        //*** 输入框部分初始化
        // 语音按钮
        chatVoiceBtn = (ImageButton) findViewById(R.id.voice_btn) ;
        chatEmojiBtn = (ImageButton) findViewById(R.id.emoji_btn);
        chatPkBtn = (ImageButton) findViewById(R.id.pk_btn);
        chatImageBtn = (ImageButton) findViewById(R.id.image_btn);
        chatGiftBtn = (ImageButton) findViewById(R.id.gift_btn);
        chatInput = (EditText) findViewById(R.id.chat_input);
        sendBtn = (Button) findViewById(R.id.send_button);


        chatVoiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceBtnClick_handler();
            }
        });

        chatEmojiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiBtnClick_handler();
            }
        });

        chatPkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pkBtnClick_handler();
            }
        });
        chatImageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                imageBtnClick_handler();
            }
        });
        chatGiftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                giftBtnClick_handler();
            }
        });



        chatInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // 编辑框失去焦点，收起键盘
                if (!hasFocus) {
                    hideSoftKeyboard();
                }
            }
        });

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBtnClick_handler();
            }
        });

        //*** 下面点击部分初始化
        pageContainer = (FrameLayout) findViewById(R.id.aurora_fl_menu_container);
        // Starts hidden; showPageContainer is the only place that makes it visible, and nothing in
        // this class hides it again.
        pageContainer.setVisibility(GONE);

        //voice视图
        voiceViewPage = (LinearLayout) findViewById(R.id.page_voice) ;

        //emoji视图
        emojiViewPage = (EmoticonPickerView) findViewById(R.id.page_emoji_picker);

        //pk视图
        pkViewPage = (LinearLayout) findViewById(R.id.page_pk) ;

        //image 视图
        imageViewPage = (LinearLayout) findViewById(R.id.page_image) ;


        emojiViewPage.setWithSticker(true);


        voiceFuncButton = (Button) findViewById(R.id.voice_func_button);
        // Touches on the record button are handled by OnChatVoiceTouch, and the listener passed to
        // setRecordVoiceListener is handed to it, not to mListener.
        onChatVoiceTouch = new OnChatVoiceTouch(context,voiceFuncButton);
        voiceFuncButton.setOnTouchListener(onChatVoiceTouch);


        cameraButton = (ImageButton)findViewById(R.id.camera_button);
        photoButton = (ImageButton)findViewById(R.id.photo_button);
        ButtonUtil.setClickZoomEffect(cameraButton);
        ButtonUtil.setClickZoomEffect(photoButton);
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera and photo taps go out as item-click strings, on the same channel as the
                // "KBShow" and "KBHide" keyboard events.
                fireItemClick("camera");
            }
        });
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fireItemClick("photo");
            }
        });



        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mWindow = ((Activity) context).getWindow();

        chatInputContainer = (LinearLayout) findViewById(R.id.chat_input_container) ;
        addFrientContainer = (LinearLayout) findViewById(R.id.add_frient_container) ;
        addFirendBtn = (TextView) findViewById(R.id.add_firend_btn);
        // Applies the initial false value, hiding the text row and showing the add-friend row.
        setIsFriend(isFriend);
        addFirendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addFriendBtnClick_handler();
            }
        });




        //屏幕宽高
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        // Read once here: dip2px and px2dip use density, sp2px uses scaledDensity, and neither is
        // refreshed later.
        density = dm.density;
        scaleDensity = dm.scaledDensity;


        // The provider keeps running for the life of this view; onPause and onResume only detach
        // and reattach the observer.
        keyboardHeightProvider = new KeyboardHeightProvider((Activity)context);

        // 让键盘监听器一开始就开始启动
        keyboardHeightProvider.start();
        // 让当前对象成为观察者类
        keyboardHeightProvider.setKeyboardHeightObserver(this);
    }

    //键盘显示状态监听
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        String orientationName;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationName = "portrait";
        } else {
            orientationName = "landscape";
        }
        Log.i(TAG, "onKeyboardHeightChanged in pixels: " + height + " " + orientationName);

        // The height is in pixels and the orientation is only logged. Any positive height,
        // repeated or not, resets showType to NORMAL_TYPE and so hides the open panel. Example:
        // 840 px at density 3.0 gives px2dip 280, stored as inputHeight, while the container
        // itself stays at PAGE_CONTAINER_HEIGHT.
        if (height > 0) {
            fireItemClick("KBShow");

            chatInputClick_handler(px2dip(height));
        } else {
            fireItemClick("KBHide");
            // A panel button clears focus when it hides the keyboard, so its hide event skips this
            // branch and the panel type it chose is kept. Only a hide while typing resets to
            // NORMAL_TYPE with inputHeight 0.
            if(chatInput.hasFocus()) {
                chatInput.clearFocus();
                chatInputClick_handler(0);
            }
        }
    }

    private void voiceBtnClick_handler() {
        // Voice, emoji, image and gift ignore taps until isFriend is true.
        if (isFriend == false) return;
        // 让键盘收起; 然后等待键盘收起的框架条出来，显示语音输入视图
        Log.i(TAG, "语音按钮点击");
        // The keyboard is hidden before showType is set; its later hide callback then finds no
        // focus and leaves VOICE_TYPE in place.
        showPageAndHideSoftKeyboard();

        showType = VOICE_TYPE;
        updateShowType();
    }

    private void emojiBtnClick_handler() {
        if (isFriend == false) return;
        Log.i(TAG, "表情按钮点击");
        showPageAndHideSoftKeyboard();

        showType = EMOJI_TYPE;
        updateShowType();
    }

    /**
     * Not gated by isFriend, so PK still works while the add-friend row is shown, matching the
     * zoom effect setIsFriend keeps on this button.
     */
    private void pkBtnClick_handler() {
        Log.i(TAG, "PK按钮点击");
        showPageAndHideSoftKeyboard();
        showType = PK_TYPE;
        updateShowType();
    }

    private void imageBtnClick_handler() {
        if (isFriend == false) return;
        Log.i(TAG, "图像按钮点击");

        showPageAndHideSoftKeyboard();
        showType = IMAGE_TYPE;
        updateShowType();
    }



    /**
     * Gift opens no panel and does not call updateShowType; it only reports GIFT_TYPE so the
     * listener can present it, and whatever panel was visible stays visible.
     */
    private void giftBtnClick_handler() {
        if (isFriend == false) return;
        Log.i(TAG, "礼物按钮点击");
        showType = GIFT_TYPE;
        hideSoftKeyboard();
        fireFeatureView();
    }

    private void addFriendBtnClick_handler() {
        fireAddFirend();
    }


    /**
     * Called only from the keyboard callback. The height is in dip; NORMAL_TYPE matches no panel,
     * so all four are hidden while the container stays shown.
     */
    private void chatInputClick_handler(int height) {
        Log.i(TAG, "聊天输入框点击");
        inputHeight = height;
        showPage();
        showType = NORMAL_TYPE;
        updateShowType();
    }

    /**
     * 发送按钮点击处理
     */
    private void sendBtnClick_handler() {

        Log.i(TAG, "发送按钮点击");

        // The text is cleared only when a listener received it; with no listener the typed text
        // stays in the box.
        if (fireSubmit()) {
            chatInput.setText("");
        }
    }


    /**
     * 根据类型更新显示 页面与内容
     */
    private void updateShowType() {
        // Hiding all four first keeps at most one visible; NORMAL_TYPE and GIFT_TYPE leave all of
        // them hidden.
        emojiViewPage.setVisibility(GONE);
        voiceViewPage.setVisibility(GONE);
        pkViewPage.setVisibility(GONE);
        imageViewPage.setVisibility(GONE);

        if (showType == VOICE_TYPE) {
            voiceViewPage.setVisibility(VISIBLE);
        }
        else if (showType == EMOJI_TYPE) {
            emojiViewPage.setVisibility(VISIBLE);
            // The emoji picker is given the selection listener each time it is shown.
            emojiViewPage.show(emoticonSelectedListener);

        }
        else if (showType == PK_TYPE)  {
            pkViewPage.setVisibility(VISIBLE);
        }
        else if (showType == IMAGE_TYPE) {
            imageViewPage.setVisibility(VISIBLE);
        }
        // Reported for every type, NORMAL_TYPE included.
        fireFeatureView();
    }


    /**
     * 显示底部页面并隐藏软键盘
     */
    private void showPageAndHideSoftKeyboard() {
        hideSoftKeyboard();
        showPageContainer();
        // Passes the static back to its own setter, which only re-applies it to the layout; the
        // value itself stays the same.
        setMenuContainerHeight(PAGE_CONTAINER_HEIGHT);

    }
    private void showPage() {
        showPageContainer();
        setMenuContainerHeight(PAGE_CONTAINER_HEIGHT);
    }

    /**
     * 显示软件盘
     */
    private void showSoftKeyboard() {
        chatInput.requestFocus();
        if (!isKeyboardShowed ) {
            chatInput.setSelection(chatInput.getText().length());
            isKeyboardShowed = true;
        }
        inputMethodManager.showSoftInput(chatInput, 0);
    }


    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        isKeyboardShowed = false;
        inputMethodManager.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
        chatInput.clearFocus();
    }

    /**
     * 显示底部容器
     */
    private void showPageContainer() {
        pageContainer.setVisibility(VISIBLE);
    }

    /**
     * 设置底部容器高度
     * @param height 容器高度(dip)
     */
    public void setMenuContainerHeight(final int height) {
        Log.i(TAG, "设置下面容器高度:" + height);
        // Zero or negative heights are ignored, keeping both the static and the current layout.
        // Example: 250 dip at density 2.75 gives 687.5 + 0.5 = 688 px.
        if (height > 0) {
            PAGE_CONTAINER_HEIGHT = height;

            pageContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(height)));
        }
    }


    /**
     * 通知监听器显示对应的功能视图
     */
    private boolean fireFeatureView() {
        // Each fire method returns whether a listener existed; only sendBtnClick_handler uses that
        // result.
        if (mListener != null) {
            mListener.onFeatureView(inputHeight, showType);
            return true;
        }
        return false;
    }
    /**
     * 传递点击事件的类型
     * @param type 点击类型
     * @return 是否有监听器处理
     */
    private boolean fireItemClick(String type) {
        if (mListener != null) {
            mListener.onItemClick(type);
            return true;
        }
        return false;
    }

    /**
     * 提交文本事件
     * @return 是否有监听器处理
     */
    private boolean fireSubmit() {
        if (mListener != null) {
            mListener.onSendTextMessage(chatInput.getText());
            return true;
        }
        return false;
    }
    /**
     * 添加好友按钮事件
     * @return 是否有监听器处理
     */
    private boolean fireAddFirend() {
        if (mListener != null) {
            mListener.onAddFirend();
            return true;
        }
        return false;
    }

    /**
     * dip大小转像素
     * @param dipValue dip大小
     * @return 像素大小
     */
    public int dip2px(float dipValue) {
        // Adding 0.5 before truncating rounds non-negative results to the nearest pixel: 7 dip at
        // density 1.5 gives 10.5 + 0.5 = 11. Negative inputs truncate toward zero instead.
        return (int) (dipValue * density + 0.5f);
    }

    /**
     * 像素大小转dip
     * @param pxValue 像素大小
     * @return dip大小
     */
    public int px2dip(float pxValue) {
        // Example: 840 px at density 3.0 gives 280 + 0.5, truncated to 280 dip.
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * sp大小转像素
     * @param spValue sp大小
     * @return 像素大小
     */
    public int sp2px(float spValue) {
        return (int) (spValue * scaleDensity + 0.5f);
    }

    /**
     * 是否已经是朋友，来决定是否处理点击事件
     */
    public void setIsFriend(boolean isFriend) {
        Log.w(TAG, "isFriend: " + isFriend);
        this.isFriend = isFriend;
        if (isFriend) {
            chatInputContainer.setVisibility(View.VISIBLE);
            addFrientContainer.setVisibility(View.GONE);
            ButtonUtil.setClickZoomEffect(chatVoiceBtn);
            ButtonUtil.setClickZoomEffect(chatEmojiBtn);
            ButtonUtil.setClickZoomEffect(chatPkBtn);
            ButtonUtil.setClickZoomEffect(chatImageBtn);
            ButtonUtil.setClickZoomEffect(chatGiftBtn);
        } else {
            // INVISIBLE rather than GONE keeps the text row's space in the layout while the
            // add-friend row is shown.
            chatInputContainer.setVisibility(View.INVISIBLE);
            addFrientContainer.setVisibility(View.VISIBLE);
            ButtonUtil.removeClickZoomEffect(chatVoiceBtn);
            ButtonUtil.removeClickZoomEffect(chatEmojiBtn);
            // The PK button keeps its zoom effect in both branches, matching its ungated click
            // handler.
            ButtonUtil.setClickZoomEffect(chatPkBtn);
            ButtonUtil.removeClickZoomEffect(chatImageBtn);
            ButtonUtil.removeClickZoomEffect(chatGiftBtn);
        }
    }


    /**
     * 表情选中的回调
     */
    private IEmoticonSelectedListener emoticonSelectedListener = new IEmoticonSelectedListener() {
        @Override
        public void onEmojiSelected(String key) {

            Editable mEditable = chatInput.getText();


            // The "/DEL" key turns the picker's delete into a backspace by sending a key-down DEL
            // to the edit box.
            if (key.equals("/DEL")) {
                chatInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else {
                int start = chatInput.getSelectionStart();
                int end = chatInput.getSelectionEnd();
                // With no selection the positions are negative. They are clamped so the emoji goes
                // in at the start of the text. A selection made backwards starts after its end.
                start = (start < 0 ? 0 : start);
                end = (end < 0 ? 0 : end);

                // min and max put the range in order for replace. With a caret at 5 and no
                // selection, start and end are both 5, so the emoji is inserted there; a selection
                // is replaced by it.
                mEditable.replace(Math.min(start, end), Math.max(start, end), key);
            }
        }

        @Override
        public void onStickerSelected(String pkgName, String stickerName) {
            Log.i("InputPanel", "onStickerSelected, category =" + pkgName + ", sticker =" + stickerName);

        }

    };

    /**
     * 语音视图设置语音强度
     */
    public void updateVoiceStatus(int level, int status, int time) {
        // Only status 0 is handled. Level maps linearly and is clamped: 70 gives 60, anything
        // below 40 gives 0, 90 or more gives 100. The result is only logged.
        if (status == 0) {
            int db = (level - 40) * 2;
            if (db < 0) {
                db = 0;
            } else if (db > 100) {
                db = 100;
            }
            Log.i(TAG, "声波 " + db);
        }
    }
    /**
     * 语音视图设置设置
     */
    public void setRecordVoiceListener(RecordVoiceListener listener) {
        onChatVoiceTouch.setListener(listener);
    }

    public void setMenuClickListener(OnMenuClickListener mListener) {
        this.mListener = mListener;
    }

    public void setOnClickEditTextListener(OnClickEditTextListener clickEditTextListener) {
    }

    public void addActionView(View view, int index) {
        // An index greater than the PK panel's child count makes addView throw.
        pkViewPage.addView(view, index);
    }

    public void appendReplace(String input, String position) {
    }

    public void dismissMenuLayout(int delay) {
    }
    public void onPause() {
        // Keyboard events while paused then reach no view code; the provider itself keeps running.
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.setKeyboardHeightObserver(null);
        }
    }

    public void onResume() {
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.setKeyboardHeightObserver(this);
        }
    }


    public void resetVoice() {
        // Delegates to OnChatVoiceTouch, the same object that owns the record button's touch
        // handling.
        onChatVoiceTouch.reset();
    }
}
