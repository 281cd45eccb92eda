package com.selrovex.frame.util.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

    /**
     * Base64 of the UTF-8 bytes, on one line.
     */
    public static String encode(String s) {
        // NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 characters.
        return android.util.Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }
}
