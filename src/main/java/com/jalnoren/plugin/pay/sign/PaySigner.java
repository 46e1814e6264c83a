/*
 * Signs a query by applying Encryptor.encrypt, appending a fixed suffix ("BBS" or "WCP") and
 * applying Encryptor.encrypt again. If either step throws, the stack trace is printed and the
 * string "BBS" is returned.
 */
package com.jalnoren.plugin.pay.sign;

public class PaySigner {

	private static final String BBS_SUFFIX = "BBS";
	private static final String WCP_SUFFIX = "WCP";

	public static String encodeBbs(String query) {
		String str;
		try {
			str = Encryptor.encrypt(Encryptor.encrypt(query) + BBS_SUFFIX);
		} catch (Exception e) {
			str = "BBS";
			e.printStackTrace();
		}
		return str;
	}

	public static String encodeWcp(String query) {
		String str;
		try {
			str = Encryptor.encrypt(Encryptor.encrypt(query) + WCP_SUFFIX);
		} catch (Exception e) {
			str = BBS_SUFFIX;
			e.printStackTrace();
		}
		return str;
	}

}
