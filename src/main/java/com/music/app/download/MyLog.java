/*
 * Static wrappers over android.util.Log that write every message under one fixed tag. The DEBUG
 * constant is true, so all four levels log, and setting it to false silences every one of them.
 */
package com.music.app.download;

import android.util.Log;

class MyLog {
    
    private static final String TAG = "NubiaDownloadManager";

    private static final boolean DEBUG = true;
    
    public static void v(String msg) {
        if (DEBUG) {
            Log.v(TAG, msg);
        }
    }
    
     public static void i(String msg) {
         if(DEBUG) {
             Log.i(TAG, msg);
         }
     }
     
     public static void w(String msg) {
         if(DEBUG) {
             Log.w(TAG, msg);
         }
     }
     
    public static void e(String msg) {
        if(DEBUG) {
            Log.e(TAG, msg);
        }
    }

}
