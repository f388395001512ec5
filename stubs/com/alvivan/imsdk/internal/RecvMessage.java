// Stand-in for the YouMe IM SDK: a message in a server history answer; only named by
// SessionHistoryMessage.
package com.alvivan.imsdk.internal;

public class RecvMessage {
}
