// Stand-in for the YouMe IM SDK: a user's extra info; only named by a listener the service never calls.
package com.alvivan.imsdk;

public class YIMExtraUserInfo {
}
