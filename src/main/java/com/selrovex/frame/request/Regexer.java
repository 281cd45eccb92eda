package com.selrovex.frame.request;

import com.selrovex.frame.util.StringUtil;

import java.util.ArrayDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regexer {

	/**
	 * Invalid patterns return false silently; matches() needs the whole source to match.
	 */
	public static boolean isRegex(String source, String regex) {
		boolean res = false;
		if(source != null && regex != null) {
			try {
				res = source.matches(regex);
			} catch(Exception e) {
				;
			}
		}
		return res;
	}

	/**
	 * Removes every case-insensitive match. Returns null on null input and the unchanged source if
	 * the pattern is invalid.
	 */
	public static String replace(String source, String regex) {
		String text = null;
		if(source != null && regex != null) {
			text = source;
			try {
				text = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(source).replaceAll("");
			} catch(Exception pex) {
				pex.printStackTrace();
			}			
		}
		return text;
	}

	/**
	 * Same as isRegex, but prints the pattern error.
	 */
	public static boolean is_regex(String source, String regex) {
		boolean res = false;
		if(source != null && regex != null) {
			try {
				res = source.matches(regex);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	public static String numberOfSingleGroups(String source, String regex, int n) {
		// return the n-th group (1-based) of the first match
		String s = null;
		if(regex != null && source != null) {
			String[] groups = singleGroups(source, regex);
			// Out-of-range n, or no match at all, gives null.
			if(groups != null && (n >= 1 && n <= groups.length))
				s = groups[n - 1];
		}
		return s;
	}

	public static String[] singleGroups(String source, String regex) {
		// return an array with all the groups of the first match of regex
		String[] groups = null;
		if(source != null && regex != null) {
			try {
				Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(source);
				if(matcher.find()) {
					// Null is returned when there is no match; a pattern without groups yields an
					// empty array, and a group that took no part in the match yields "".
					groups = new String[matcher.groupCount()];
					for(int i = 1; i <= matcher.groupCount(); i++)
						groups[i - 1] = StringUtil.toString(matcher.group(i));
				}
			} catch(Exception pex) {
				pex.printStackTrace();
			}
		}
		return groups;
	}

	/**
	 * Returns an empty array when nothing matches, and null on an invalid pattern or if group n
	 * does not exist. A match in which group n took no part gives "".
	 */
	public static String[] regexAllNumberGroup(String source, String regex, int n) {
		// return an array with group n of every match of regex
		String[] array = null;
		if(source != null && regex != null) {
			try {
				ArrayDeque<String> values = new ArrayDeque<String>();

				Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(source);
				while(matcher.find())
					values.add(StringUtil.toString(matcher.group(n)));
				
				int i = 0;
				array = new String[values.size()];
				while(!values.isEmpty()) 
					array[i++] = values.poll().toString();
				values.clear();
			} catch(Exception pex) {
				pex.printStackTrace();
			}
		}
		return array;
	}
}
