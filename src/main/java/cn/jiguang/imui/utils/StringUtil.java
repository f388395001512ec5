/*
 * Shortens a string longer than outLen to its first outLen-1 characters followed by three dots.
 */
package cn.jiguang.imui.utils;

public class StringUtil {
   
    public static final String shortenWithEllipsis(String inStr, int outLen) {
        String outStr = inStr;

        if (inStr.length() > outLen)
            outStr = inStr.substring(0, outLen-1) + "...";

        return outStr;
    }
}
