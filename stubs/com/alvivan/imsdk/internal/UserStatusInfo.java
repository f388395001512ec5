// Stand-in for the YouMe IM SDK: a user's online status; only named by a listener the service
// never calls.
package com.alvivan.imsdk.internal;

public class UserStatusInfo {
}
