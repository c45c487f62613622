/*
 * Shows a text toast on the given context, with one static call for Toast.LENGTH_SHORT and one for
 * Toast.LENGTH_LONG.
 */
package com.solmeno.id2.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastTools {
    public static void short_Toast(Context c, String msg){
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    public static void long_Toast(Context c,String msg){
        Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
    }
}
