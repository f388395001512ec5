/*
 * Stand-in for the YouMe voice engine: one entry of a channel's member change list.
 */
package com.alvivan.voiceengine;

public class MemberChange {
    public String userID;
    public boolean isJoin;
}
