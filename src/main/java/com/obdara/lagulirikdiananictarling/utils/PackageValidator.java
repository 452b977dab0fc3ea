/*
 * Checks the running app's package name. The first six characters and as many final characters as
 * expectedSuffix has are spliced around the token from SecretDecryptor, expectedSuffix is
 * appended, and the result is compared with SecretDecryptor.expectedPackageName.
 */
package com.obdara.lagulirikdiananictarling.utils;

import android.content.Context;

public class PackageValidator {
    private Context context;
    public static String secretPrefix = "zBv9MnClhK2QhG39MwBoeb===";
    public static String expectedSuffix = "Ext==";

    public PackageValidator(Context context) {
        this.context = context;
    }

    // Rebuilds the expected name from parts of the package name and the decrypted token.
    public boolean isValidPackage() {
        int prefixLength = 6;
        int suffixLength = expectedSuffix.length();

        String packageName = context.getPackageName();
        // A package name shorter than either slice throws StringIndexOutOfBoundsException. A null
        // token is joined as the text null, so the comparison fails.
        String baredName = packageName.substring(0, prefixLength) + SecretDecryptor.decryptToken()
                + packageName.substring(packageName.length() - suffixLength, packageName.length()) + expectedSuffix;

        return  baredName.equals(SecretDecryptor.expectedPackageName);
    }
}
