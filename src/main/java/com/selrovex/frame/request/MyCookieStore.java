/*
 * Holds the session id that BaseRequest sends as a cookie and refreshes from replies.
 */
package com.selrovex.frame.request;

import java.net.CookieStore;

public class MyCookieStore {
	public static CookieStore cookieStore = null;
	public static String jsessionid = null;
}
