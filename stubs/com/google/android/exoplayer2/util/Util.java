// Stand-in for the ExoPlayer 2 utility class that the player services use; they only call
// Util.getUserAgent(context, name) for a user-agent string.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** Returns "name/appVersion (Linux; Android release)". */
    public static String getUserAgent(Context context, String applicationName) {
        String version = "?";
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) version = name;
        } catch (PackageManager.NameNotFoundException e) {
            // keep "?"
        }
        return applicationName + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
