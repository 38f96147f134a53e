// Stand-in for the native game engine's side, which is not part of this project: it only logs
// what the Java side hands to the engine.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    private static final String TAG = Cocos2dxHelper.class.getSimpleName();

    public static void setEditTextDialogResult(String text) {
        Log.i(TAG, "edit box result: " + text);
    }
}
