package com.obdara.lagulirikdangdutkoploterbaru.utils;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

public class CryptoKeys {

	// Text expected from the package name's prefix, the decrypted key,
	// the package name's suffix and "Ext==" put together
	public static String expectedKey = "com.muzBa4PuJlgU3LlL55OgGhzw===rbaruExt==";

	// Encrypted key part, decrypted with PackageVerifier.keyPart
	public static String encryptedKey = "0HbqHzVjcjqXsgRG8X/xSodFSTtlHRQJKHukRcRvETc=";

	// Returns the decrypted key part, or null if decryption fails
	public static String decryptKey() {
		// Stays null if decryption throws. Concatenating it later then yields the text "null".
		String clearText = null;
		try {
			clearText = AESCrypt.decrypt(PackageVerifier.keyPart, encryptedKey);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return clearText;
	}

}
