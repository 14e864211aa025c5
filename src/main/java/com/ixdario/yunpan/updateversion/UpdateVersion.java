package com.ixdario.yunpan.updateversion;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateVersion {
    /** The installed app's versionName, or "" when the package cannot be read. */
    public static String getCurVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
