package org.cocos2dx.lib;

/**
 * Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxHelper: only ending the game's process.
 */
public class Cocos2dxHelper {

    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
