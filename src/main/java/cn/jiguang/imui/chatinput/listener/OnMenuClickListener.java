package cn.jiguang.imui.chatinput.listener;

/**
 * Events of the chat input bar.
 */
public interface OnMenuClickListener {

    /**
     * The send button with the text typed.
     */
    void onSendTextMessage(CharSequence input);

    /**
     * A page was chosen: showType is one of ChatInputView_new's *_TYPE constants, inputHeight the
     * keyboard's last height in dip.
     */
    void onFeatureView(int inputHeight, int showType);

    /**
     * "camera", "photo", "KBShow" or "KBHide".
     */
    void onItemClick(String type);

    void onAddFirend();
}
