/*
 * Makes 1024-bit RSA key pairs as Base64 strings and encrypts or decrypts UTF-8 text with either
 * key. Each public method turns its Base64 key into a Key, X.509 for public and PKCS#8 for
 * private. It then hands that Key to encrypt or decrypt, which convert between text, bytes and
 * Base64 around one crypt call on a new cipher. Key parsing failures become
 * IllegalArgumentException and cipher failures become IllegalStateException.
 */
package com.milaria.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

// RSA/ECB/PKCS1Padding; keys, cipher text in Base64, plain text in UTF-8.
public class RSAUtils 
{
	public static BluRsa genKeyPair()
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// With PKCS#1 v1.5 padding, a 1024-bit key takes at most 117 bytes (128 minus 11) in
			// one doFinal. crypt makes a single call, so longer UTF-8 text ends in
			// IllegalStateException.
			generator.initialize(1024);
			KeyPair pair = generator.generateKeyPair();
			return new BluRsa(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()),
					Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	public static String encryptByPublicKey(String data, String publicKey)
	{
		return encrypt(data, publicKey(publicKey));
	}
	
	/**
	 * Pairs with decryptByPublicKey, just as encryptByPublicKey pairs with decryptByPrivateKey;
	 * the data must be decrypted with the other key of the pair.
	 */
	public static String encryptByPrivateKey(String data, String privateKey)
	{
		return encrypt(data, privateKey(privateKey));
	}
	
	public static String decryptByPrivateKey(String data, String privateKey)
	{
		return decrypt(data, privateKey(privateKey));
	}
	
	public static String decryptByPublicKey(String data, String publicKey)
	{
		return decrypt(data, publicKey(publicKey));
	}
	
	private static String encrypt(String data, Key key)
	{
		return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8)));
	}
	
	private static String decrypt(String data, Key key)
	{
		// For a 1024-bit key the cipher text is 128 bytes, which is 172 Base64 characters.
		return new String(crypt(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}
	
	private static byte[] crypt(int mode, Key key, byte[] data)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, key);
			return cipher.doFinal(data);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	private static Key publicKey(String key)
	{
		try
		{
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e);
		}
	}
	
	private static Key privateKey(String key)
	{
		try
		{
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e);
		}
	}
}
