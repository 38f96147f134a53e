// Stand-in for the game's statistics service, which is not rebuilt here: it logs each event.
package org.cocos2dx.lib;

import android.util.Log;

public class Statistics {
    private static final String TAG = Statistics.class.getSimpleName();

    public static void send(String event, String value) {
        Log.i(TAG, event + " = " + value);
    }
}
