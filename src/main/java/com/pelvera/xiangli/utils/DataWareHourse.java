/*
 * Casts a context's application context to MyApplication, giving any Context access to the
 * application object.
 */
package com.pelvera.xiangli.utils;

import android.content.Context;

import com.pelvera.xiangli.MyApplication;

public class DataWareHourse {
    public static MyApplication getApplication(Context context) {
        return (MyApplication) context.getApplicationContext();
    }
}
