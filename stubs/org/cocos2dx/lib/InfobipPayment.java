// Stand-in for Infobip's payment service, which is not rebuilt here: nothing is ever paid.
package org.cocos2dx.lib;

public class InfobipPayment {
    public static boolean pay(String product, String message) {
        return false;
    }
}
