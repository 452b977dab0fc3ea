// Stand-in for the ExoPlayer 2 utility class that the player services import as
// `com.google.android.exoplayer2.h.u`; they only call u.a(context, name) for a user-agent string.
package com.google.android.exoplayer2.h;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class u {

    private u() {
    }

    /** Returns "name/appVersion (Linux; Android release)". */
    public static String a(Context context, String applicationName) {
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
