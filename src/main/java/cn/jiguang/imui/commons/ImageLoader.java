package cn.jiguang.imui.commons;

import android.widget.ImageView;

/**
 * Loads the pictures of the message list into its views. Whoever creates the list supplies it.
 */
public interface ImageLoader {

    /**
     * Loads a user's avatar.
     */
    void loadAvatarImage(ImageView avatarImageView, String string);

    /**
     * Loads a picture sized to the view.
     */
    void loadImage(ImageView imageView, String string);

    /**
     * Loads a picture at its own size, with no size override.
     */
    void loadImageWithOutOverride(ImageView imageView, String string);

    /**
     * Same, showing the drawable named placeholderName until the picture arrives.
     */
    void loadImageWithOutOverride(ImageView imageView, String string, String placeholderName);
}
