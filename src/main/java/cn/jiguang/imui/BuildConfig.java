package cn.jiguang.imui;

/**
 * Build flags of the chat UI. Debug builds log dropped list events.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
