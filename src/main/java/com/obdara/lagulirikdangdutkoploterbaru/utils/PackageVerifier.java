package com.obdara.lagulirikdangdutkoploterbaru.utils;

import android.content.Context;

public class PackageVerifier {

	private Context context;

	public PackageVerifier(Context context) {
		this.context = context;
	}

	// Appended at the end of the rebuilt key text
	public static String suffixPart = "Ext==";
	// Password used to decrypt CryptoKeys.encryptedKey
	public static String keyPart = "zBa4PuJlgU3LlL55OgGhzw===";

	// Rebuilds the key text from the package name and compares it with the expected one
	public boolean verifyPackage() {
		String packageName = context.getPackageName();
		// This local keyPart hides the static field. The static field is the password; this value
		// is the decrypted text.
		String keyPart = CryptoKeys.decryptKey();
		// Uses the first 6 and last 5 characters of the package name. A name shorter than 6
		// characters throws StringIndexOutOfBoundsException.
		String prefixPart = packageName.substring(0, 6);

		String suffixPart = packageName.substring(packageName.length() - 5, packageName.length());

		String reappendText = prefixPart + keyPart + suffixPart + PackageVerifier.suffixPart;
		return reappendText.equals(CryptoKeys.expectedKey);
	}

}
