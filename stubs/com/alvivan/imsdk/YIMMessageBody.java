// Stand-in for the YouMe IM SDK: the body a message carries (text, custom or file).
package com.alvivan.imsdk;

public abstract class YIMMessageBody {
}
