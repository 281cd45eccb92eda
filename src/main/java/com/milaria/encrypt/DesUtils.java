/*
 * Builds a cipher for a named algorithm in ECB mode with PKCS5 padding, then runs UTF-8 text
 * through it into Base64, or Base64 back into text. The public methods choose DES or DESede and
 * fit the UTF-8 bytes of the key string to that algorithm's key length. AesUtils reuses the
 * byte-key cipher method and the two Cipher-based helpers. Every failure is rethrown as
 * IllegalStateException.
 */
package com.milaria.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

// DES (encode/decode) and 3DES (encrypt/decrypt), ECB/PKCS5Padding; cipher text in Base64. The key
// string's first 8 UTF-8 bytes key DES, its first 24 key 3DES.
public class DesUtils 
{
	// 32 Base64 characters of a random 3DES key.
	public static String generateKey()
	{
		try
		{
			// Passed to encrypt, this string keys 3DES with the UTF-8 bytes of its first 24
			// characters, not with the decoded key bytes.
			return Base64.getEncoder().encodeToString(KeyGenerator.getInstance("DESede").generateKey().getEncoded());
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public static String encode(String key, String data)
	{
		return encrypt(cipher("DES", key, 8, Cipher.ENCRYPT_MODE), data);
	}
	
	public static String decode(String key, String data)
	{
		return decrypt(cipher("DES", key, 8, Cipher.DECRYPT_MODE), data);
	}
	
	public static String encrypt(String key, String data)
	{
		return encrypt(cipher("DESede", key, 24, Cipher.ENCRYPT_MODE), data);
	}
	
	public static String decrypt(String key, String data)
	{
		return decrypt(cipher("DESede", key, 24, Cipher.DECRYPT_MODE), data);
	}
	
	private static Cipher cipher(String algorithm, String key, int keyLength, int mode)
	{
		// Arrays.copyOf cuts longer keys and pads shorter ones with zero bytes, so "abc" becomes 3
		// bytes plus 5 zeros for DES, and keys that differ only after byte 8 (or 24) act the same.
		return cipher(algorithm, Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), keyLength), mode);
	}
	
	static Cipher cipher(String algorithm, byte[] key, int mode)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
			// Each call returns a new Cipher, so callers never share one instance between
			// operations.
			cipher.init(mode, new SecretKeySpec(key, algorithm));
			return cipher;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	static String encrypt(Cipher cipher, String data)
	{
		try
		{
			return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	static String decrypt(Cipher cipher, String data)
	{
		try
		{
			// The input must be Base64 that encrypt produced; bad Base64, a wrong key or bad
			// padding all come out as IllegalStateException.
			return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
