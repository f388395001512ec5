/*
 * Stand-in for the Egret runtime's launcher interface: only the nested callback type a game's
 * named external interface is registered with.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
