package brivazo.com.emoji.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * The emoji set: emoji n (from 0) is the character U+1F600 + n in text, a single character, so one
 * delete removes it, and is drawn by the drawable emoji_NN (NN = n + 1).
 */
public class EmojiManager {

    private static final int FIRST_CODE_POINT = 0x1F600;
    private static final int DISPLAY_COUNT = 28;

    public static int getDisplayCount() {
        return DISPLAY_COUNT;
    }

    public static String getDisplayText(int index) {
        return new String(Character.toChars(FIRST_CODE_POINT + index));
    }

    public static Drawable getDisplayDrawable(Context context, int index) {
        int id = context.getResources().getIdentifier(String.format(Locale.US, "emoji_%02d", index + 1),
                "drawable", context.getPackageName());
        return context.getResources().getDrawable(id);
    }
}
