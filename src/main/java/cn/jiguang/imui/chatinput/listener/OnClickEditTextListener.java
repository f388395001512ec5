package cn.jiguang.imui.chatinput.listener;

/**
 * Taps on the text box. ChatInputView_new takes one and does not keep it.
 */
public interface OnClickEditTextListener {
}
