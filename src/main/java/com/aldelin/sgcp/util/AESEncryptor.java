/*
 * Turns strings into uppercase hex ciphertext and back: key bytes are derived from a seed string,
 * the text bytes go through AES, and the result is hex-encoded; decrypt undoes each step in
 * reverse, so both sides need the same seed, such as SEED.
 */
package com.aldelin.sgcp.util;

import com.aldelin.sgcp.android.util.InsecureSHA1PRNGKeyDerivator;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryptor {
	private final static String HEX = "0123456789ABCDEF";
	// 种子
	public final static String SEED = "41227677";

	public AESEncryptor() {
		super();
	}

	//获取加密后字符串
	public static String encrypt(String seed, String cleartext) throws Exception {
		// Requests 32 key bytes, and decrypt repeats this exact call, so encrypt and decrypt must
		// be given the same seed.
		byte[] rawKey = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed.getBytes(), 32);
		// getBytes here and new String in decrypt use the platform default charset, so both ends
		// must share it.
		byte[] result = encrypt(rawKey, cleartext.getBytes());
		return toHex(result);
	}
	//获取解密后字符串
	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] rawKey = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed.getBytes(), 32);
		byte[] enc = toByte(encrypted);
		byte[] result = decrypt(rawKey, enc);
		return new String(result);
	}
	//生成密钥
	private static byte[] getRawKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG","Crypto");
		sr.setSeed(seed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}
	//密钥加密字符串
	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// ECB enciphers each 16-byte block on its own, and zero-byte padding fills the last block,
		// so 5 input bytes come out as 16 and toHex gives 32 characters.
		Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(clear);
	}
	//密钥解密字符串
	private static byte[] decrypt(byte[] raw, byte[] encrypted)
			throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(encrypted);
	}
	//普通字符串转换为十六进制字符串
	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}
	//十六进制字符串转换为普通字符串
	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}
	//十六进制字符串转换为字节数组
	public static byte[] toByte(String hexString) {
		// Reads two characters per byte: "FF" parses to 255 and byteValue gives -1. An odd final
		// character is ignored, and a non-hex pair throws NumberFormatException.
		int len = hexString.length()/2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
		return result;
	}

	public static String toHex(byte[] buf) {
		// A null array gives an empty string rather than an exception.
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}	
	private static void appendHex(StringBuffer sb, byte b) {
		// The 0x0f mask undoes sign extension: byte -1 shifted right stays -1, masking turns it
		// into 15, and so it prints "FF".
		sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
	}
}
