/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16 digest bytes as 32 lower-case hex
 * digits.
 */
package com.milaria.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils 
{
	// Lower-case hex MD5 of the UTF-8 bytes of s.
	public static String getMd5(String s)
	{
		try
		{
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder result = new StringBuilder();
			for (byte b : md5)
			{
				// b & 0xff gives a value from 0 to 255, so a byte of -1 prints as "ff", and %02x
				// pads 10 to "0a".
				result.append(String.format("%02x", b & 0xff));
			}
			return result.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
