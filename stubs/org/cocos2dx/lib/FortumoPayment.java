// Stand-in for Fortumo's payment service, which is not rebuilt here: nothing is ever paid.
package org.cocos2dx.lib;

public class FortumoPayment {
    public static boolean pay(String product) {
        return false;
    }
}
