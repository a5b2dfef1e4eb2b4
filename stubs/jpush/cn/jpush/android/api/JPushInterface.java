/*
 * Stand-in for the JPush push service's client (the service cannot be had here): stopping or resuming
 * push only tells the log.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    public static void stopPush(Context context) {
        Log.i("JPushInterface", "push stopped for " + context.getPackageName());
    }

    public static void resumePush(Context context) {
        Log.i("JPushInterface", "push resumed for " + context.getPackageName());
    }
}
