/*
 * Lets a caller cancel the effect of pending work, such as an image load's callbacks.
 */
package cn.jiguang.imui.imageLoader;

public interface IDispose {
    void dispose();
}
