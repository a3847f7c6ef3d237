/*
 * Holds two helpers: one clears the input method manager's references to views of a given context,
 * and the other reports whether a network is connected or connecting.
 */
package com.alsatec.tools_privacyspacy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class SystemUtils {

    public static void clearInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Private fields of InputMethodManager, read by reflection; a missing field throws, the
        // error is printed, and the loop goes on to the next name.
        String [] arr = new String[]{"mCurRootView","mServedView","mNextServedView"};
        for (String param : arr) {
            try {
                Field f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                Object obj = f.get(imm);
                if (obj != null && obj instanceof View) {
                    View v = (View) obj;
                    // Only a view from this same context is cleared; once a field holds another
                    // context's view, the method returns and the remaining fields are skipped.
                    if (v.getContext() == context) {
                        f.set(imm, null);
                    } else {
                        return;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isNetworkAvailable(Context mContext){
        ConnectivityManager manager= (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Connecting also counts, so a link that is still being set up is reported as available.
        if(networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return false;
        } else {
            return true;
        }
    }
}
