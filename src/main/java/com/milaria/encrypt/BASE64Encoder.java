package com.milaria.encrypt;

import java.util.Arrays;
import java.util.Base64;

// Base64 in lines of 76 characters (57 bytes) joined by '\n', as the sun.misc encoder writes it.
public class BASE64Encoder 
{
	public String encode(byte[] data)
	{
		StringBuilder result = new StringBuilder();
		// 57 bytes encode to exactly 76 characters with no padding, so only the last line can end
		// in '='.
		for (int i = 0; i < data.length; i += 57)
		{
			if (i > 0)
			{
				result.append('\n');
			}
			result.append(Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, i, Math.min(data.length, i + 57))));
		}
		return result.toString();
	}
}
