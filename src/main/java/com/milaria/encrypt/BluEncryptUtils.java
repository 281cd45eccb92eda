package com.milaria.encrypt;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluEncryptUtils 
{
	// Output layout: letter for multiplier a, a random filler letter, two letters per
	// character (ci*a+b in base 26), and finally two letters for offset b.
	public static String encrypt(String pwd)
	{
		// Index 0 is 'A', so a letter's index is its digit in base 26.
		String[] key = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		String result ="";
		Random random = new Random();
		// a is 1 to 5, written as letter B to F, so output from this method never gives decrypt a
		// zero divisor.
		int a = random.nextInt(5) +1;
		int b = 1;
		
		if(a == 1)
			b = random.nextInt(548)+ 1;
		else if (a == 2)
			b = random.nextInt(422)+ 1;
		else if (a == 3)
			b = random.nextInt(296)+ 1;
		else if (a == 4)
			b = random.nextInt(170)+ 1;
		else if (a == 5)
			b = random.nextInt(44)+ 1;
		
		// The ranges above fit codes up to 126 into two letters (26*26 values); for a larger code
		// up to 674, a = 1 and a smaller b still fit. Larger codes do not fit two letters at all.
		int max = 0;
		// An empty pwd leaves max at 0 and gives a four-letter result.
		for (int i = 0; i < pwd.length(); i ++)
			max = Math.max(max, pwd.charAt(i));
		if (max > 126 && max < 675)
		{
			a = 1;
			// Keeps max + b at or below 675, the "ZZ" code. For example, max 600 gives b in 1..75.
			b = random.nextInt(675 - max)+ 1;
		}
		
		// The second letter is random filler that decrypt skips.
		result += key[a] +key[random.nextInt(26)];
		
		for (int i = 0; i < pwd.length(); i ++)
		{
			int ci = pwd.charAt(i);
			
			int y = ci*a + b;
			// For example, 'h' (104) with a=2 and b=10 gives y=218; 218/26=8 and 218%26=10, which
			// is "IK".
			result += key[y/26] + key[y%26];
		}
		
		// b never exceeds 548 here, so it always fits in two letters.
		result += key[b/26] + key[b%26];
		
		return result;
	}
	
	
	
	// Reverses encrypt; input that is not an even-length run of A-Z yields "".
	public static String decrypt(String spwd)
	{
		String result = "";
		Pattern p = Pattern.compile("^[A-Z]+$");
		Matcher m = p.matcher(spwd);
		// The length must be even because the header, the trailer and every character each take
		// two letters.
		if (spwd.length() % 2 == 0 && m.matches())
		{
			Map<String, Integer> key = new HashMap<String, Integer>();
			key.put("A", 0);
			key.put("B", 1);
			key.put("C", 2);
			key.put("D", 3);
			key.put("E", 4);
			key.put("F", 5);
			key.put("G", 6);
			key.put("H", 7);
			key.put("I", 8);
			key.put("J", 9);
			key.put("K", 10);
			key.put("L", 11);
			key.put("M", 12);
			key.put("N", 13);
			key.put("O", 14);
			key.put("P", 15);
			key.put("Q", 16);
			key.put("R", 17);
			key.put("S", 18);
			key.put("T", 19);
			key.put("U", 20);
			key.put("V", 21);
			key.put("W", 22);
			key.put("X", 23);
			key.put("Y", 24);
			key.put("Z", 25);
			
			String sa = spwd.substring(0, 1);
			// Only the first letter holds a; the second is the filler from encrypt.
			int a = key.get(sa);
			
			String sb = spwd.substring(spwd.length()-2, spwd.length());
			String sb1 = sb.substring(0, 1);
			String sb2 = sb.substring(1, 2);
			int b = key.get(sb1)*26 + key.get(sb2);
			
			String pwd = spwd.substring(2, spwd.length() - 2);
			for (int i = 0; i < pwd.length(); i += 2)
			{
				String str = pwd.substring(i, i+2);
				String s1 = str.substring(0, 1);
				String s2 = str.substring(1, 2);
				
				int ri = key.get(s1)*26 + key.get(s2);
				// This inverts y = c*a + b. For example, (218-10)/2 = 104, which is 'h'.
				char c = (char)((ri-b)/a);
				result += c;
			}
		}
		
		return result;
	}
}
