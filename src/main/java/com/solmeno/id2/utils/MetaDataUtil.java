/*
 * Reads this app's own manifest meta-data by asking the package manager for its ApplicationInfo
 * and returning that info's metaData bundle, or null.
 */
package com.solmeno.id2.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class MetaDataUtil {
 
    /**   
     * get AndroidManifest.xml configuration's meta-data     
     * @param context   
     * @return AppMetaData  
     * @throws Exception
     */    
    public static Bundle getAppBundle(Context context) throws Exception{      
        // Without the GET_META_DATA flag metaData is left unfilled; an unknown package name throws
        // PackageManager.NameNotFoundException to the caller.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info != null ? info.metaData : null;
    }   
}
