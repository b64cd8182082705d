package com.welranex.app.util;

/**
 * Blank and empty checks on text, and the display form of message content.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * Trims the content and drops a trailing literal "\n", as the comment rows do.
     */
    public static CharSequence formatContent(String content) {
        return content == null ? null : content.trim().replaceAll("\\\\n$", "");
    }
}
