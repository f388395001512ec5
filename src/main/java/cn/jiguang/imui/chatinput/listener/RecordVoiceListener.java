package cn.jiguang.imui.chatinput.listener;

/**
 * The press-to-talk button: JS records while it is held.
 */
public interface RecordVoiceListener {

    void onStartRecord();

    /**
     * Released on the button: send the recording.
     */
    void onFinishRecord();

    /**
     * Released after sliding up off the button: drop the recording.
     */
    void onCancelRecord();
}
