/*
 * Checks the running package name. It keeps the first six and last five characters of
 * getPackageName(), puts LicenseKeys.decryptKey() between them, appends tailFragment, and reports
 * whether the result equals LicenseKeys.expectedKey.
 */
package com.obdara.lagulirikdangdutkoploduetterbaru.utils;

import android.content.Context;

public class PackageChecker {

    public static String tailFragment = "Ext==";
    public static String headFragment = "zBa4PuJlgU3LlL55OgGhzw===";

    private Context context;


    public PackageChecker (Context context){
        this.context = context;
    }

    /**
     * Checks whether the package name matches the original one.
     */
    public boolean isPackageValid (){
        String currentPackage = context.getPackageName();

        // A null from decryptKey is concatenated as the text null, and a name shorter than six
        // characters makes substring throw.
        currentPackage = currentPackage.substring (0, 6) + LicenseKeys.decryptKey ()
                + currentPackage.substring (currentPackage.length ()-5, currentPackage.length ()) + tailFragment;

        if (currentPackage.equals (LicenseKeys.expectedKey)) return true;
        return false;
    }
}
