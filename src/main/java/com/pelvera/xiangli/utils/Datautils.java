/*
 * Date helpers reached through one lazily created shared instance.
 */
package com.pelvera.xiangli.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Datautils {
    private static Datautils instance;

    public static Datautils getInstance() {
        if (instance == null) {
            instance = new Datautils();
        }
        return instance;
    }

    /**
     * 当前时间的毫秒数
     */
    public long getLongData() {
        return System.currentTimeMillis();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"格式的时间转为毫秒数，格式不对时为0
     */
    public long getDataToLong(String data) {
        try {
            // A new formatter is made on each call, so no parse state is shared. The time is read
            // in the device's default time zone, and parse accepts trailing text after the
            // seconds.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(data).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
