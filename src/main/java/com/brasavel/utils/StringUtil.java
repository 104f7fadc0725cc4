package com.brasavel.utils;

/**
 * Text checks and conversions. The to* methods give the default for null or unreadable values.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Not null and not blank. */
    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isEmailAddrValid(String s) {
        return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** An IMEI (15 digits) or a bind code (16 letters or digits). */
    public static boolean isIMEIOrBindCode(String s) {
        return s != null && (s.matches("\\d{15}") || s.matches("[0-9A-Za-z]{16}"));
    }

    public static int toInt(Object value, int def) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long toLong(Object value, long def) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double toDouble(Object value, double def) {
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Leap year. */
    public static boolean isRunNian(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /** Two digits: "5" becomes "05". */
    public static String getFormatValue(String value) {
        return value != null && value.length() == 1 ? "0" + value : value;
    }

    /** Now in the pattern. */
    public static String getFormatDate(String pattern) {
        return getFormatDate(System.currentTimeMillis(), pattern);
    }

    public static String getFormatDate(long ms, String pattern) {
        return CommonUtils.time2Date(ms, pattern);
    }
}
