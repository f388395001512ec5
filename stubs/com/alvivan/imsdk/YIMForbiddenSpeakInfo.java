// Stand-in for the YouMe IM SDK: a ban on speaking; only named by a listener the service never calls.
package com.alvivan.imsdk;

public class YIMForbiddenSpeakInfo {
}
