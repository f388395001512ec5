package brivazo.com.emoji.emoji;

/**
 * Picks from the emoticon picker.
 */
public interface IEmoticonSelectedListener {

    /**
     * key is the emoji's text, or "/DEL" for the delete cell.
     */
    void onEmojiSelected(String key);

    void onStickerSelected(String pkgName, String stickerName);
}
