package brivazo.com.emoji.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * The emoji set: emoji n (from 0) is written "[eNN]" in text (NN = n + 1) and drawn by the
 * drawable emoji_NN.
 */
public class EmojiManager {

    private static final int DISPLAY_COUNT = 28;

    public static int getDisplayCount() {
        return DISPLAY_COUNT;
    }

    public static String getDisplayText(int index) {
        return String.format(Locale.US, "[e%02d]", index + 1);
    }

    public static Drawable getDisplayDrawable(Context context, int index) {
        int id = context.getResources().getIdentifier(String.format(Locale.US, "emoji_%02d", index + 1),
                "drawable", context.getPackageName());
        return context.getResources().getDrawable(id);
    }
}
