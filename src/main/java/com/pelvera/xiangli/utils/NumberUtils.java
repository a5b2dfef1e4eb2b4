/*
 * matches() needs the whole string to fit, so 23600000005 fails.
 */
package com.pelvera.xiangli.utils;

public class NumberUtils {
    /**
     * 手机号：1开头，第二位3-9，共11位
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles.matches("1[3-9]\\d{9}");
    }
}
