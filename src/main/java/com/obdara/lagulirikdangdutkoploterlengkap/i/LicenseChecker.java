/*
 * Rebuilds a signature from the running package name and the value AesHelper decrypts, then
 * compares it with AesHelper.encryptedSignature. The check passes only on an exact, case-sensitive
 * match, so any change to the package name, the payload or the key changes the result.
 */
package com.obdara.lagulirikdangdutkoploterlengkap.i;

import android.content.Context;

public class LicenseChecker {

    public static String signatureSuffix = "Ext==";
    public static String decryptionKey = "zBa4PuJlgU3LlL55OgGhzw===";
    private Context context;

    public LicenseChecker(Context context){
        this.context = context;
    }

    public boolean isLicenseValid(){
        //Get package name

        String packageName = context.getPackageName();

        StringBuilder generatedSignatureBuilder = new StringBuilder();
        // The first 6 and last 5 characters of the package name are taken, so a name shorter than
        // 6 characters throws StringIndexOutOfBoundsException.
        generatedSignatureBuilder.append(packageName.substring(0, 6)); //6 char from front
        generatedSignatureBuilder.append(AesHelper.decryptValue());
        generatedSignatureBuilder.append(packageName.substring(packageName.length() - 5, packageName.length())); //5 char from end
        generatedSignatureBuilder.append(signatureSuffix);

        if (generatedSignatureBuilder.toString().equals(AesHelper.encryptedSignature)) return true;
        else return false;

    }
}
