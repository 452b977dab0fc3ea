/*
 * Compares a string built from the running app's package name with the value stored in
 * SecretConfig.packageSeed.
 */
package com.obdara.lagulirikduetdangdutnewpallapa.util;

import android.content.Context;

public class PackageVerifier {

    public static String suffix = "Ext==";
    public static String middle = "zBa4PuJlgU3LlL55OgGhzw===";

    private Context context;

    public PackageVerifier(Context context) {
        this.context = context;
    }

    /**
     * Places the result of SecretConfig.decryptKey() between the name's first six and last five
     * characters, then appends suffix. A name shorter than six characters makes substring throw.
     */
    public boolean isValidPackage() {
        String packageName = context.getPackageName();
        String startChars = packageName.substring(0, 6);
        String endChars = packageName.substring(packageName.length()-5, packageName.length());

        String rebuiltString = startChars+ SecretConfig.decryptKey()+endChars+suffix;
        return rebuiltString.equals(SecretConfig.packageSeed);
    }
}
