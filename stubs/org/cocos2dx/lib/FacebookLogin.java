// Stand-in for Facebook's sign-in service, which is not rebuilt here: it always refuses.
package org.cocos2dx.lib;

import android.app.Activity;

public class FacebookLogin {
    // Returns whether the player is logged in.
    public static boolean logIn(Activity activity) {
        return false;
    }
}
