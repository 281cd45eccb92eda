package com.milaria.encrypt;

import java.util.UUID;

public class BluUUID 
{
	// A random UUID as 32 hex digits, without dashes.
	public static String getUUID()
	{
		// Removing the dashes turns the 36-character form into 32 characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
