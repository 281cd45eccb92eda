package com.milaria.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;

// AES/ECB/PKCS5Padding with a 128-bit key taken as the MD5 of the key string; cipher text in Base64.
public class AesUtils 
{
	/**
	 * Both directions use DesUtils' shared Cipher helpers, so cipher text is standard single-line
	 * Base64.
	 */
	public static String encrypt(String key, String data)
	{
		return DesUtils.encrypt(cipher(key, Cipher.ENCRYPT_MODE), data);
	}
	
	public static String decrypt(String key, String data)
	{
		return DesUtils.decrypt(cipher(key, Cipher.DECRYPT_MODE), data);
	}
	
	static Cipher cipher(String key, int mode)
	{
		try
		{
			// MD5 gives 16 bytes for any key string, so every key yields an AES-128 key, and equal
			// strings give equal keys.
			return DesUtils.cipher("AES", MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), mode);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
