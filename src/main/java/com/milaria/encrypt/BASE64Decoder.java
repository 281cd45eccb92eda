/*
 * Turns Base64 text into bytes by calling decodeAtom over and over on one reader and one output
 * stream. Each call reads one four-character group and adds up to three bytes to the output. The
 * loop stops only when the input ends at the point where a new group would begin.
 */
package com.milaria.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

// Decodes Base64 read four characters (one atom) at a time; line breaks between atoms are skipped.
public class BASE64Decoder 
{
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	
	public byte[] decodeBuffer(String s) throws IOException
	{
		Reader in = new StringReader(s);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			// The loop has no exit condition; it leaves only through the exhaustion exception
			// caught below.
			while (true)
			{
				decodeAtom(in, out);
			}
		}
		catch (CEStreamExhausted e)
		{
			// all atoms read
		}
		return out.toByteArray();
	}
	
	private void decodeAtom(Reader in, ByteArrayOutputStream out) throws IOException
	{
		int c;
		// Line breaks are skipped only before a group, never inside one, and running out of input
		// here means every group has already been read.
		do
		{
			c = in.read();
			if (c == -1)
			{
				throw new CEStreamExhausted();
			}
		} while (c == '\n' || c == '\r');
		int[] v = new int[4];
		int n = 0;
		for (int i = 0; i < 4; i++)
		{
			if (i > 0)
			{
				c = in.read();
			}
			if (c == -1)
			{
				throw new CEFormatException("BASE64Decoder: Not enough bytes for an atom.");
			}
			if (c == '=')
			{
				continue;
			}
			v[i] = ALPHABET.indexOf(c);
			// n < i rejects any alphabet character that follows a '=' in the same group, so
			// padding can only come at the end of a group.
			if (v[i] < 0 || n < i)
			{
				throw new CEFormatException("BASE64Decoder: Bad character in atom.");
			}
			n++;
		}
		if (n < 2)
		{
			throw new CEFormatException("BASE64Decoder: Not enough bytes for an atom.");
		}
		// Padded slots keep the value 0, and n characters carry n-1 whole bytes: "TWE=" gives n =
		// 3, and the top two bytes of the 24 bits are written; write keeps only the low 8 bits of
		// each shifted value.
		int bits = (v[0] << 18) | (v[1] << 12) | (v[2] << 6) | v[3];
		for (int i = 0; i < n - 1; i++)
		{
			out.write(bits >> (16 - 8 * i));
		}
	}
}
