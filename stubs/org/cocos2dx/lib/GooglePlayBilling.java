// Stand-in for Google Play's billing service, which is not rebuilt here: nothing is ever paid.
package org.cocos2dx.lib;

public class GooglePlayBilling {
    public static boolean purchase(String sku, String payload) {
        return false;
    }
}
