package com.obdara.lagulirikdidikempot.i;

import android.content.Context;

public class PackageVerifier {

    private Context context ;
    public static String keyTail = "Ext==";
    public static String keyHead = "zBa4PuJlgU3LlL55OgGhzw===";

    public PackageVerifier(Context context) {
        this.context = context;
    }

    // Builds a key from parts of the package name and the decrypted key and compares it with the expected one.
    public boolean isPackageValid() {
        String packageName = context.getPackageName();

        // The package name must have at least six characters, or substring throws. A null
        // decrypted key is joined in as the text "null", so the check then fails rather than
        // throwing.
        String checkKey = packageName.substring(0, 6) +
                CryptoKeys.decryptKey() +
                packageName.substring(packageName.length() - 5, packageName.length()) + keyTail;
        return checkKey.equals(CryptoKeys.expectedPackageKey);
    }
}
