package com.obdara.lagulirikdangdutkoplonewpallapa.i;

import android.content.Context;

public class PackageVerifier {

    public static String prefix = "zBa4PuJlgU3LlL55OgGhzw===";
    public static String suffix = "Ext==";

    private Context context;

    public PackageVerifier(Context context) {
        this.context = context;
    }

    // Rebuilds a value from parts of the package name and compares it with the expected one.
    public boolean verifyPackage() {
        // Builds a string from the first 6 and last 5 characters of the package name around the
        // decrypted value, then checks it.
        String packageName = context.getPackageName();
        String midValue = StringCipher.decryptValue();
        // A package name shorter than 6 characters makes substring throw, and a null midValue is
        // appended as the text "null".
        String value = packageName.substring(0, 6) + midValue + packageName.substring(packageName.length() - 5, packageName.length()) + suffix;
        return value.equals(StringCipher.encryptedValue);
    }

}
