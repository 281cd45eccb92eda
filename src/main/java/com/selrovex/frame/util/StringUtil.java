/*
 * Null-tolerant string and number conversions, character masking, and format checks for phone
 * numbers and six-digit codes.
 */
package com.selrovex.frame.util;

import java.util.regex.Pattern;

public class StringUtil {
    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    // the SMS code the server sends, read by SMSBroadcastReceiver as \d{6}
    private static final Pattern VALIDATE_CODE = Pattern.compile("^\\d{6}$");

    public static boolean isEmpty(Object o) {
        // Whitespace-only text, or any object whose toString is blank, counts as empty.
        return o == null || o.toString().trim().length() == 0;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    public static String toString(Object o) {
        return o == null ? "" : o.toString();
    }

    public static int toInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return (int) toDouble(o);
    }

    public static double toDouble(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            // Null becomes "", which fails to parse, so the result is 0.
            return Double.parseDouble(toString(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean toBoolean(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        // Only "true", in any case and ignoring surrounding spaces, gives true; "1" and "yes" give
        // false.
        return "true".equalsIgnoreCase(toString(o).trim());
    }

    public static String toIntString(Object o) {
        return String.valueOf(toInt(o));
    }

    public static String append(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // Null parts add nothing rather than the text "null".
            sb.append(toString(part));
        }
        return sb.toString();
    }

    /**
     * Keeps keepFront leading and keepEnd trailing characters and stars the rest: 13812345678 gives 138******78.
     */
    public static String showStar(String s, int keepFront, int keepEnd) {
        s = toString(s);
        // Too short to hide anything, so the string is returned whole: "1234" with 3 and 2 stays
        // "1234".
        if (s.length() <= keepFront + keepEnd) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, keepFront));
        for (int i = keepFront; i < s.length() - keepEnd; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - keepEnd)).toString();
    }

    public static boolean isPhone(String s) {
        // The input is trimmed first, so surrounding spaces still match; null gives false.
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    public static boolean isValideValidateCode(String s) {
        return s != null && VALIDATE_CODE.matcher(s.trim()).matches();
    }

    /**
     * The request body's QD field: the Base64 payload as it is.
     */
    public static String getQD(String base64Payload) {
        return base64Payload;
    }
}
