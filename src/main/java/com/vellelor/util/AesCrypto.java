/*
 * Encrypts and decrypts strings with AES in CBC mode, using a password-derived key and Base64
 * text. The constructor fills shared static state (cipher, key, IV), so one instance must be built
 * before the static encrypt or decrypt calls, and the latest password applies to every caller. A
 * failure shows up as null bytes, or as an empty string from decrypt.
 */
package com.vellelor.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {

	private static Cipher cipher;
	private static IvParameterSpec iv;
	private static SecretKey key;
	private static String transformation = "AES/CBC/PKCS5Padding";
	
	private static String algorithm = "AES";
	/**
	 * Sixteen bytes, one AES block, which is the IV length CBC requires; encrypt and decrypt both
	 * use it.
	 */
	private static byte[] ivBytes = new byte[] {0x10,0x40,0x00,0x6f,0x00,0x14,0x21,0x30,0x5f,0x00,0x04,0x50,0x66,0x65,0x40,0x7f};
	private static String digestAlgorithm = "MD5";

	/**
	 * The 16-byte MD5 digest of the text in the platform default charset becomes a 128-bit AES
	 * key; null comes back if the digest is unavailable.
	 */
	private static byte[] md5(String text) { 
		byte[] digest = null;
		try {
			MessageDigest md;
			md = MessageDigest.getInstance(digestAlgorithm);
			digest = md.digest(text.getBytes());
		} catch(NoSuchAlgorithmException ex) {
		}
		return digest;
	}

	public AesCrypto(String password_string) {
		byte[] password_digest = md5(password_string);
		try {
			cipher = Cipher.getInstance(transformation);
		} catch (NoSuchAlgorithmException ex) {
		} catch (NoSuchPaddingException ex) {
		}
		key = new SecretKeySpec(password_digest,algorithm);
		iv = new IvParameterSpec(ivBytes);
	}

	public static String encrypt(String plainString) {
		byte[] cryptBytes = encryptBytes(plainString.getBytes());
		return new String(Base64.encode(cryptBytes));
	}

	private static byte[] encryptBytes(final byte[] plain) {
		byte[] cipherText = null;
		try {
			// The shared cipher is initialized on every call, because a decrypt call may have left
			// it in the other mode.
			cipher.init(Cipher.ENCRYPT_MODE,key,iv);
		} catch (InvalidKeyException ex) {
			return cipherText;
		} catch (InvalidAlgorithmParameterException ex) {
			return cipherText;
		}
		try {
			cipherText = cipher.doFinal(plain);
		} catch (IllegalBlockSizeException ex) {
		} catch (BadPaddingException ex) {
		}
		return cipherText;
	}

	public static String decrypt(String cryptString) {
		String clearText = "";
		try {
			byte[] cryptBytes = Base64.decode(cryptString);
			// A null from decryptBytes, such as after bad padding from a wrong password, makes new
			// String throw, so the result is the empty string.
			clearText = new String(decryptBytes(cryptBytes));
		} catch (Exception ex) {
		}
		return clearText;
	}

	private static byte[] decryptBytes(final byte[] crypt) {
	    byte[] clearText = null;
		try {
			cipher.init(Cipher.DECRYPT_MODE,key,iv);
		} catch (InvalidKeyException ex) {
			return clearText;
		} catch (InvalidAlgorithmParameterException ex) {
			return clearText;
		}
		try {
			clearText = cipher.doFinal(crypt);
		} catch (IllegalBlockSizeException ex) {
		} catch (BadPaddingException ex) {
		}
		return clearText;
	}
	
}
